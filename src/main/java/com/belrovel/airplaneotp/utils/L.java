/*
 * Static logging utility. Each level method (e, w, i, d) takes its first argument's toString and
 * splits it into chunks of at most m_nMaxLength characters. The first chunk is tagged with the
 * caller's file name, optional method name and line number, all read from a freshly built stack
 * trace. Each chunk goes to Android Log when logging is enabled and that level's bit is set in the
 * mask. It also goes to a daily text file when file writing is on and a root path is set. All
 * settings are shared static fields changed through the setters, and every file write first prunes
 * old log files.
 */
package com.belrovel.airplaneotp.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * All state is static, so any setter changes behaviour for every caller in the process; only
 * appendToFile is synchronized.
 */
public class L {

        /**********************************************************************************************
         * 로그 활용 방법
         * 
         * L.i("로그 메시지");
         * L.d("로그 메시지");
         * L.w("로그 메시지");
         * L.e("로그 메시지");
         *
         * 로그 출력 메소드 안에서 L.i를 사용해도 로그에서 메소드의 실행 지점을 보며 알 수 있습니다.
         *
         **********************************************************************************************/
        private static String TAG = "belroVel";
        /**
         * Prepended only to the first chunk of a message, never to continuation chunks.
         */
        private static String PREFIX = "";

        /**
         * Each level is a distinct single bit, so masks combine with OR;
         * setLogLevel(LOG_LEVEL_WARNING | LOG_LEVEL_ERROR) gives 0b1100, letting only e and w
         * reach Log.
         */
        public static int LOG_LEVEL_DEBUG = 0b0001;
        public static int LOG_LEVEL_INFO = 0b0010;
        public static int LOG_LEVEL_WARNING = 0b0100;
        public static int LOG_LEVEL_ERROR = 0b1000;
        /**
         * Evaluates to 0b1111 from the four bits above, at class initialisation.
         */
        public static int LOG_LEVEL_ALL = LOG_LEVEL_DEBUG | LOG_LEVEL_INFO | LOG_LEVEL_WARNING | LOG_LEVEL_ERROR;

        /**
         * Starts false, so nothing reaches logcat until enable(true), while file writing can still
         * happen.
         */
        private static Boolean m_isEnabled = false;
        private static Boolean m_bPrintFunction = true;
        /**
         * Starts true, but appendToFile returns at once until setRootFilePath supplies a non-empty
         * path.
         */
        private static Boolean m_bWriteLog = true;

        /*
         * 출력가능한데이터길이.
         */
        private static int m_nMaxLength = 2048;
        /**
         * Tested by each level method, and it gates only the Log calls; file writing ignores this
         * mask.
         */
        private static int m_nLevel = LOG_LEVEL_ALL;

        /*
         * String Type 명시적 변환.
         *
         * eq) L.e(1)
         */
        public static void e(Object... params) {
            // In a new Exception's stack trace, index 0 is this method and index 1 its direct
            // caller, so the caller's position is reported; calling e through a wrapper would
            // report the wrapper instead.
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[1];
            // Only the first argument is used and any others are ignored. With no arguments the
            // data is empty, the loop never runs and nothing is logged. A null first argument
            // throws NullPointerException from toString.
            String data = (params.length == 0) ? ("") : params[0].toString();
            boolean bFirst = true;

            // Emits one chunk per pass: with m_nMaxLength 2048, a 5000-character message yields
            // chunks of 2048, 2048 and 904, and data becomes null after the last one.
            while (data != null && data.length() > 0) {
                String strConsole = (data.length() > m_nMaxLength) ? data.substring(0, m_nMaxLength) : data;
                if (bFirst) {
                    String strFunction = "";
                    if (m_bPrintFunction) {
                        strFunction = element.getMethodName() + ":";
                    }
                    final String consoleString = PREFIX + "[" + element.getFileName().replace(".java", "") + ":" + strFunction + element.getLineNumber() + "]" + strConsole;

                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_ERROR) == LOG_LEVEL_ERROR) {
                        Log.e(TAG, consoleString);
                    }

                    // File output depends only on this flag and the root path, not on m_isEnabled
                    // or the level mask.
                    if (getWriteLogFile() == true) {
                        appendToFile(consoleString);
                    }
                } else {
                    // The ">> " marker goes only to logcat; the file receives the bare chunk,
                    // which appendToFile prefixes with its own timestamp.
                    final String continuedString = ">> " + strConsole;

                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_ERROR) == LOG_LEVEL_ERROR) {
                        Log.e(TAG, continuedString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(strConsole);
                    }
                }
                // Drops the chunk just emitted, or sets null when it was the last one, which ends
                // the loop.
                data = (data.length() > m_nMaxLength) ? (data.substring(m_nMaxLength, data.length())) : (null);
                bFirst = false;
            }
        }

        /**
         * Same chunking and output as e, but writes through Log.w and tests the warning bit.
         */
        public static void w(Object... params) {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[1];
            String data = (params.length == 0) ? ("") : params[0].toString();
            boolean bFirst = true;
            while (data != null && data.length() > 0) {
                String strConsole = (data.length() > m_nMaxLength) ? data.substring(0, m_nMaxLength) : data;
                if (bFirst) {
                    String strFunction = "";
                    if (m_bPrintFunction) {
                        strFunction = element.getMethodName() + ":";
                    }
                    final String consoleString = PREFIX + "[" + element.getFileName().replace(".java", "") + ":" + strFunction + element.getLineNumber() + "]" + strConsole;

                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_WARNING) == LOG_LEVEL_WARNING) {
                        Log.w(TAG, consoleString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(consoleString);
                    }
                } else {
                    final String continuedString = ">> " + strConsole;

                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_WARNING) == LOG_LEVEL_WARNING) {
                        Log.w(TAG, continuedString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(strConsole);
                    }
                }
                data = (data.length() > m_nMaxLength) ? (data.substring(m_nMaxLength, data.length())) : (null);
                bFirst = false;
            }
        }

        /**
         * Same chunking and output as e, but writes through Log.i and tests the info bit.
         */
        public static void i(Object... params) {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[1];
            String data = (params.length == 0) ? ("") : params[0].toString();
            boolean bFirst = true;
            while (data != null && data.length() > 0) {
                String strConsole = (data.length() > m_nMaxLength) ? data.substring(0, m_nMaxLength) : data;
                if (bFirst) {
                    String strFunction = "";
                    if (m_bPrintFunction) {
                        strFunction = element.getMethodName() + ":";
                    }
                    final String consoleString = PREFIX + "[" + element.getFileName().replace(".java", "") + ":" + strFunction + element.getLineNumber() + "]" + strConsole;
                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_INFO) == LOG_LEVEL_INFO) {
                        Log.i(TAG, consoleString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(consoleString);
                    }
                } else {
                    final String continuedString = ">> " + strConsole;
                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_INFO) == LOG_LEVEL_INFO) {
                        Log.i(TAG, continuedString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(strConsole);
                    }
                }
                data = (data.length() > m_nMaxLength) ? (data.substring(m_nMaxLength, data.length())) : (null);
                bFirst = false;
            }
        }

        /**
         * Same chunking and output as e, but writes through Log.d and tests the debug bit.
         */
        public static void d(Object... params) {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[1];
            String data = (params.length == 0) ? ("") : params[0].toString();
            boolean bFirst = true;
            while (data != null && data.length() > 0) {
                String strConsole = (data.length() > m_nMaxLength) ? data.substring(0, m_nMaxLength) : data;
                if (bFirst) {
                    String strFunction = "";
                    if (m_bPrintFunction) {
                        strFunction = element.getMethodName() + ":";
                    }
                    final String consoleString = PREFIX + "[" + element.getFileName().replace(".java", "") + ":" + strFunction + element.getLineNumber() + "]" + strConsole;

                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_DEBUG) == LOG_LEVEL_DEBUG) {
                        Log.d(TAG, consoleString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(consoleString);
                    }
                } else {
                    final String continuedString = ">> " + strConsole;
                    if (m_isEnabled == true && (m_nLevel & LOG_LEVEL_DEBUG) == LOG_LEVEL_DEBUG) {
                        Log.d(TAG, continuedString);
                    }

                    if (getWriteLogFile() == true) {
                        appendToFile(strConsole);
                    }
                }
                data = (data.length() > m_nMaxLength) ? (data.substring(m_nMaxLength, data.length())) : (null);
                bFirst = false;
            }
        }

        public static int getMaxLength() {
            return m_nMaxLength;
        }

        /**
         * Unlike the level methods, this keeps the ".java" suffix and puts a space before the
         * line, e.g. "[Foo.java][bar 12]".
         */
        public static String getPosition() {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[1];

            return "[" + element.getFileName() + "][" + element.getMethodName() + " " + element.getLineNumber() + "]";
        }

        public static String getLineNumber() {
            return getLineNumber(2);
        }

        /**
         * The level counts stack frames above this method: 1 is its direct caller, and the
         * no-argument overloads add one frame, so they pass 2 to reach their own caller.
         */
        public static String getLineNumber(int level) {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            // The level must be less than the stack depth, or the array index throws
            // ArrayIndexOutOfBoundsException.
            StackTraceElement element = stackTraceElement[level];

            return "" + element.getLineNumber();
        }

        public static String getFunctionName() {
            // Passes 2 for the same reason as getLineNumber(), so the result names the method that
            // called this overload.
            return getFunctionName(2);
        }

        public static String getFunctionName(int level) {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[level];

            return element.getMethodName();
        }

        public static String getFileName() {
            return getFileName(2);
        }

        public static String getFileName(int level) {
            StackTraceElement stackTraceElement[] = new Exception().getStackTrace();
            StackTraceElement element = stackTraceElement[level];

            // Strips every ".java" occurrence, turning "Foo.java" into "Foo".
            return element.getFileName().replace(".java", "");
        }

        public static void printStackTrace() {
            // Prints the current call path to standard error without throwing anything.
            Exception e = new Exception();
            e.printStackTrace();
        }

        public static void setLogLevel(int level) {
            // Replaces the whole mask; setLogLevel(0) silences every Log call, while file writing
            // continues.
            m_nLevel = level;
        }

        public static void setMaxLength(int nLength) {
            // Sets the chunk size used by the next call to any level method.
            m_nMaxLength = nLength;
        }

        public static void setTag(String tag) {
            TAG = tag;
        }

        public static void setPrefix(String prefix) {
            PREFIX = prefix;
        }

        public static void printFunction(boolean bPrint) {
            m_bPrintFunction = bPrint;
        }

        public static void enable(Boolean bEnable) {
            m_isEnabled = bEnable;
        }

        public static boolean getEnable() {
            return m_isEnabled;
        }

        /**********************************************************************************************
         * 로그 파일
         **********************************************************************************************/
        private static String mRootFilePath = null;
        /**
         * Log files are named this prefix plus a yyyyMMdd date plus ".txt", and deleteExceptFile
         * parses names by the same pattern.
         */
        public static final String LOG_FILE_ROOT_NAME = "log_";
        /**
         * Cutoff age in days used by deleteExceptFile when deciding which dated files to remove.
         */
        private static final long mDeleteDay = 4; //4일 전 이하의 파일 삭제

        public static void setRootFilePath(String strPath) {
            mRootFilePath = strPath;
        }

        public static String getRootFilePath() {
            // Null is mapped to "", so callers only need to check for emptiness.
            if (mRootFilePath == null || mRootFilePath.isEmpty())
                return "";
            else
                return mRootFilePath;

        }

        public static void enabledWriteLogFile(boolean bWriteLog) {
            m_bWriteLog = bWriteLog;
        }

        public static boolean getWriteLogFile() {
            return m_bWriteLog;
        }

        private static String getCurrentDate() {
            // Uses the default locale and time zone, so a new file starts at each local calendar
            // day.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
            long time = System.currentTimeMillis();
            Date date = new Date(time);

            return sdfNow.format(date);
        }

        private static String getCurrentDateAndTime() {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
            long time = System.currentTimeMillis();
            Date date = new Date(time);

            return sdfNow.format(date);
        }

        /**
         * Synchronized so that concurrent calls do not interleave their pruning and appends within
         * this method.
         */
        public static synchronized void appendToFile(String log) {
            String realPath = getRootFilePath();

            if (realPath == null || realPath.isEmpty()) {
                return;
            }

            try {
                // Pruning runs on every append, listing the directory each time before writing.
                deleteExceptFile();

                /*
                  로그 파일 생성
                 */
                String fileName = LOG_FILE_ROOT_NAME + getCurrentDate() + ".txt";
                File file = new File(realPath, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // BufferedWriter for performance, true to set append to file flag
                try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
                    // The try-with-resources block closes, and so flushes, the writer after each
                    // entry, so each line reaches the file before the method returns.
                    buf.append("[" + getCurrentDateAndTime() + "]" + log);
                    // Each entry ends with a CR LF pair.
                    buf.append("\r\n");
                }
            } catch (IOException e) {
                // IO failures are printed and reported to logcat, then swallowed, so callers never
                // see an IOException from logging.
                e.printStackTrace();
                Log.e(TAG, "appendToFile Exception : " + e.getMessage());
            }
        }

        private static void deleteExceptFile() {

            String realPath = getRootFilePath();
            if (realPath == null || realPath.isEmpty()) {
                return;
            }

            // mDeleteDay일 전 날짜 (yyyyMMdd)
            Calendar calendar = Calendar.getInstance();
            // Moves the calendar back mDeleteDay days from now; from the 10th of a month the
            // cutoff becomes the 6th.
            calendar.add(Calendar.DAY_OF_MONTH, (int) -mDeleteDay);
            // A yyyyMMdd string parsed as a number keeps date order, so numeric comparison below
            // matches chronological order.
            long deleteDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));

            // listFiles returns null when the path is not a readable directory; the resulting
            // NullPointerException in the loop is caught below.
            File[] allFiles = new File(realPath).listFiles();

            try {
                /*
                  날짜가 mDeleteDay일 전 이하인 로그 파일은 지워준다.
                 */
                for (int i = 0; i < allFiles.length; i++) {
                    if (allFiles[i].getName().startsWith(LOG_FILE_ROOT_NAME)) {
                        // Stripping the prefix and ".txt" from a name like "log_" plus eight
                        // digits plus ".txt" leaves the eight digits; a name with anything else
                        // left throws NumberFormatException, caught below.
                        long tempFileDate = Long.parseLong(allFiles[i].getName().replace(LOG_FILE_ROOT_NAME, "").replace(".txt", ""));
                        // Uses >=, so files dated on the cutoff day itself are deleted as well as
                        // older ones.
                        if (deleteDate >= tempFileDate) {
                            allFiles[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are reported to logcat but not rethrown, so appendToFile goes on to write
                // its entry.
                Log.e(TAG, "deleteExceptFile Exception : " + e.getMessage());
            }
        }
    }
