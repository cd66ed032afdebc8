package com.belrovel.airplaneotp.totp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stored accounts: one table in the app's SQLite database, a row per account name.
 */
public class AccountDb {

    public static final Integer DEFAULT_HOTP_COUNTER = 0;

    private static final String DATABASE_NAME = "accounts.db";
    private static final String TABLE_NAME = "accounts";
    private static final String NAME_COLUMN = "name";
    private static final String SECRET_COLUMN = "secret";
    private static final String TYPE_COLUMN = "type";
    private static final String COUNTER_COLUMN = "counter";

    /**
     * Stored with name() and read back with valueOf(), so renaming a constant leaves existing rows
     * unreadable.
     */
    public enum OtpType {
        TOTP, HOTP
    }

    private final SQLiteDatabase mDatabase;

    public AccountDb(Context context) {
        mDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Name is the primary key, so each name has at most one row; the counter column may be
        // null.
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + NAME_COLUMN + " TEXT PRIMARY KEY, "
                + SECRET_COLUMN + " TEXT NOT NULL, " + TYPE_COLUMN + " TEXT NOT NULL, " + COUNTER_COLUMN + " INTEGER)");
    }

    /** Returns what signs with the Base32 secret (HMAC-SHA1), or null when it is not valid Base32. */
    public static Mac getSigningOracle(String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Any bad secret, whether non-Base32 text or a key the Mac refuses, gives null instead
            // of an exception.
            mac.init(new SecretKeySpec(Base32String.decode(secret), "HmacSHA1"));
            return mac;
        } catch (Base32String.DecodingException | GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Adds the stored names to result, oldest first. */
    public void getNames(List<String> result) {
        // Sorted by rowid, the insertion order; an in-place rename keeps its rowid and so its
        // position.
        try (Cursor cursor = mDatabase.query(TABLE_NAME, new String[] {NAME_COLUMN}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
    }

    public boolean nameExists(String name) {
        return getColumn(name, NAME_COLUMN) != null;
    }

    public String getSecret(Context context, String name) {
        return getColumn(name, SECRET_COLUMN);
    }

    public OtpType getType(String name) {
        String type = getColumn(name, TYPE_COLUMN);
        // valueOf throws IllegalArgumentException for text that names no constant.
        return type == null ? null : OtpType.valueOf(type);
    }

    public void delete(String name) {
        mDatabase.delete(TABLE_NAME, NAME_COLUMN + " = ?", new String[] {name});
    }

    /**
     * Stores the account under name; the row stored as oldName, where there is one, is replaced
     * in place, so a rename keeps its place in the list.
     */
    public void update(Context context, String name, String secret, String oldName, OtpType type, Integer counter) {
        ContentValues values = new ContentValues();
        values.put(NAME_COLUMN, name);
        values.put(SECRET_COLUMN, secret);
        // type must not be null.
        values.put(TYPE_COLUMN, type.name());
        values.put(COUNTER_COLUMN, counter);
        // Zero rows changed means nothing is stored under oldName, so a row is inserted. An insert
        // whose name is already taken fails on the primary key, and insert() reports this by
        // returning -1, not by throwing.
        if (mDatabase.update(TABLE_NAME, values, NAME_COLUMN + " = ?", new String[] {oldName}) == 0) {
            mDatabase.insert(TABLE_NAME, null, values);
        }
    }

    private String getColumn(String name, String column) {
        try (Cursor cursor = mDatabase.query(TABLE_NAME, new String[] {column}, NAME_COLUMN + " = ?",
                new String[] {name}, null, null, null)) {
            // Names are unique, so the first row is the only one; no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
