/*
 * Copies each file whose name starts with "log_" from the app's internal files directory into the
 * directory named by Common.getSdcardDir, lists that directory's files, and opens a tapped file in
 * another app through an ACTION_VIEW intent. onCreate binds the list view and its item listener
 * through onInit, then runs loadLogFile, which prepares the directory, copies the files and fills
 * marrList through getLogFileList. marrList backs the adapter and is also read by sendViewer, so a
 * row position indexes straight into it. The finish override always calls Common.delSdcardFiles,
 * so the copies last only while this screen is open.
 */
package com.belrovel.airplaneotp.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrovel.airplaneotp.R;
import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 로그파일을 불러오고 실행해줌
 * 뷰어가 없으면 에러처리해주어야함 아직안함 -_-
 */
public class LogActivity extends Activity {
	
	/**
	 * 리스트뷰
	 */
	private ListView mListView;
	/**
	 * 리스트뷰어댑터
	 */
	private LogFileAdapter mAdapter = null;
	/**
	 * 리스트뷰 리스트
	 */
	private ArrayList<LogFileInfo> marrList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		
		onInit();
		loadLogFile();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Every exit goes through here, including the empty-log path in loadLogFile and the default
	 * back handling, so the external copies are removed whichever way the screen closes.
	 */
	@Override
	public void finish() {
		// ~~~~~~ FILE DEL ~~~~~~		
		Common.delSdcardFiles();
		
		super.finish();
	}

	/**
	 * ================================================================================
	 * Activity Init
	 * ================================================================================
	 */
	private void onInit(){	
		onWidget();
		onValueSet();
		onClickListenerRegister();
	}

	/**
	 * 위젯 초기화
	 */
	private void onWidget() {
		mListView = findViewById(R.id.lvLogList);
		
	} // /onWidget();

	/**
	 * 변수 초기화
	 */
	private void onValueSet() {
		
	} // /onValueSet();


	/**
	 * 클릭리스너 등록
	 */
	private void onClickListenerRegister() {
		// Only the item listener is attached; a tapped row reaches sendViewer with its position.
		mListView.setOnItemClickListener(mOnItemClickListener);
		
	} // /onClickListenerRegister();

	/**
	 * ================================================================================
	 * Onclick Listener
	 * ================================================================================
	 */	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			}		
		}
	}; // /mOnClickListener();
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			L.e("~~~~~~~~~~~onItemClick >>> position : " + position);
			
			// The adapter draws marrList in order, so position is a valid index into marrList.
			sendViewer(position);
			
		} // /mOnItemClickListener();
		
	}; // /mOnItemClickListener

	/**
	 * ================================================================================
	 * onCtrl
	 * ================================================================================
	 */	
	private void loadLogFile() {
		boolean isReady;
		
		// This must run before the copy: an existing directory is emptied first, so copies from an
		// earlier run are not listed again.
		isReady = checkSdcardDir();

		if(!isReady){
			L.e("checkSdcardDir() ret : " + checkSdcardDir());
			finish();
			return;
		}

		File[] fileList;
		// getFilesDir is the app-private internal directory; the logs are copied out of it before
		// they are listed.
		File internalDir = getFilesDir();		
		fileList = internalDir.listFiles();
		
		L.d("ExternalStorage : " + Common.getSdcardDir());
		L.d("fileList.length : " + fileList.length);
		
		for(int i = 0 ; i < fileList.length ; i ++){
			// Only the name prefix decides: "log_1.txt" is copied, "settings.xml" is not; the copy
			// keeps the source name.
			if(fileList[i].getName().startsWith("log_")){
				copyFile(fileList[i], new File(Common.getSdcardDir() + File.separator + fileList[i].getName()));
			}
		}

		int logFileSize = 0;
		// The count comes from listing the external directory, which checkSdcardDir has just
		// emptied or created, so it reflects the copies made above.
		logFileSize = getLogFileList();

		// With zero files, a toast is shown and the screen closes without creating an adapter.
		if(logFileSize <= 0){
			Common.showToast(LogActivity.this, "Empty Log File");
			finish();
		}else{
			mAdapter = new LogFileAdapter(this, marrList);
			mListView.setAdapter(mAdapter);
		}
		
	} // /loadLogFile();

	private boolean checkSdcardDir(){
		File sdcardDir = new File(Common.getSdcardDir());

		try{
			if(!sdcardDir.exists()){ // create folder if no exist
				// A missing directory is created but not cleared, since it starts empty; a false
				// result from mkdir makes loadLogFile finish.
				return sdcardDir.mkdir();
			}else{
				Common.delSdcardFiles();
			}
			return true;

		}catch(Exception e){
			e.printStackTrace();
			L.e("checkSdcardDir Exception : " + e.getMessage());
		}

		return false;
	}

	private void copyFile(File sourceFile, File targetFile){
		try(FileInputStream fis = new FileInputStream(sourceFile);
			FileOutputStream fos = new FileOutputStream(targetFile);
		) {
			int readCount = 0;
			byte[] buffer = new byte[1024];
			
			// read returns -1 at end of stream, which ends the loop; a 2500-byte file is written
			// as 1024, 1024 and 452 bytes.
			while((readCount = fis.read(buffer)) > 0){
				fos.write(buffer, 0, readCount);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			L.e("copyFile Exception : " + e.getMessage());
			// A failed copy is removed, so the list shows no partial file as if it were whole.
			targetFile.delete();
		}
	} // /copyFile();
	


	/**
	 * 로그 파일 갯수 가져오기
	 * @return
	 */
	private int getLogFileList(){
		// A fresh list replaces any earlier one on each call.
		marrList = new ArrayList<LogFileInfo>();
		
		File extDir = new File(Common.getSdcardDir());
		File[] fileList = extDir.listFiles();
		L.d("fileList.length : " +  fileList.length);
		for(int i = 0 ; i < fileList.length ; i++){
			// One LogFileInfo per file, holding its name and full path, in the order listFiles
			// returns.
			marrList.add(new LogFileInfo(
					fileList[i].getName()
					, fileList[i].getPath()
					));
		}
		
		return fileList.length;
	}
	
	
	/**
	 * 파일 Send
	 * @param idx
	 */
	private void sendViewer(int idx) {
		try{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

			File file = new File(marrList.get(idx).getFilePath());
			String url = Uri.fromFile(file).toString();
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			intent.setDataAndType(Uri.fromFile(file), mimeType);

			// When no app handles the intent, startActivity throws, and the catch below reports it
			// in a toast.
			startActivity(intent);

		}catch(Exception e){
			e.printStackTrace();
			L.e("sendViewer Exception : " + e.getMessage());
			Common.showToast(LogActivity.this, "sendViewer Exception : " + e.getMessage());
		}
	} // /sendViewer();
	
	/**
	 * ================================================================================
	 * 알림 다이얼로그로 메시지 출력 후 확인 시 종료
	 * ================================================================================
	 */	
	private void showErrorMsgAndFinish(String message) {
		L.e("========== [[ showErrorMsgAndFinish ]], message : " + message);
		// The dialog cannot be cancelled, so the screen closes only when OK is pressed.
		new AlertDialog.Builder(this).setTitle(getString(R.string.notice)).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				})
				.show();
	}
}
