package com.belrovel.airplaneotp.totp;

import android.content.Context;

/**
 * Hands every screen the one account store and code provider of the app.
 */
public class DependencyInjector {

    private static Context sContext;
    private static AccountDb sAccountDb;
    private static OtpSource sOtpProvider;

    private DependencyInjector() {
    }

    /** Set where the program starts; a new application context starts a new store. */
    public static synchronized void setContext(Context context) {
        // Compared by reference; passing the same context again keeps the existing store and
        // provider.
        if (sContext != context) {
            sContext = context;
            sAccountDb = null;
            sOtpProvider = null;
        }
    }

    public static synchronized AccountDb getAccountDb() {
        if (sAccountDb == null) {
            // setContext must have run first, since the store is opened on sContext.
            sAccountDb = new AccountDb(sContext);
        }
        return sAccountDb;
    }

    public static synchronized OtpSource getOtpProvider() {
        if (sOtpProvider == null) {
            // Built on the same store that getAccountDb() hands out.
            sOtpProvider = new OtpProvider(getAccountDb(), new TotpClock());
        }
        return sOtpProvider;
    }
}
