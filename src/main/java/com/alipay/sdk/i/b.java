/*
 * Holds one shared instance with two strings, b_2 and c. The first call to c() fills both from
 * calls on an a_2 built over the context from com.alipay.sdk.h.a_2, keyed by two values from
 * com.alipay.sdk.j.b. It substitutes e() when c comes back empty, writes the pair back and closes
 * the a_2. a(Context) repeats that write for the current values, and d() makes a two-argument a
 * call with the same keys.
 */
package com.alipay.sdk.i;

import android.content.Context;
import android.text.TextUtils;

public final class b {

    private static b a;

    private b() { }

    private String b_2;

    private String c;

    /**
     * 获取类实例。
     */
    public static synchronized b c() {
        // Lazy creation sits inside the synchronized method, so concurrent first callers cannot
        // build two instances.
        if (a == null) {
            a = new b();

            Context context = com.alipay.sdk.h.a_2.a().b();
            a_2 store = new a_2(context);
            String deviceId = com.alipay.sdk.j.b.a(context).a();
            String seed = com.alipay.sdk.j.b.a(context).b();
            a.b_2 = store.b(deviceId, seed);
            a.c = store.c(deviceId, seed);
            if(TextUtils.isEmpty(a.c)){
                a.c = e();
            }
            store.a(deviceId, seed, a.b_2, a.c);
            store.close();
        }
        return a;
    }
    
    public static void d(){
    	Context context = com.alipay.sdk.h.a_2.a().b();
    	String deviceId = com.alipay.sdk.j.b.a(context).a();
        String seed = com.alipay.sdk.j.b.a(context).b();
        a_2 store = new a_2(context);
        store.a(deviceId, seed);
        store.close();
    }

    /* 取当前时间十六进制串的后10位 */
    public static String e() {
        // The hex millisecond count is cut to its last 10 digits, so an 11-digit value drops its
        // leading digit and shorter ones pass unchanged.
        String hexId = Long.toHexString(System.currentTimeMillis());
        if (hexId.length() > 10) {
            hexId = hexId.substring(hexId.length() - 10);
        }

        return hexId;
    }

    public final String a() {
        return b_2;
    }
    
    public final void a(Context context) {
        a_2 store = new a_2(context);
        try{
            String deviceId = com.alipay.sdk.j.b.a(context).a();
            String seed = com.alipay.sdk.j.b.a(context).b();
            store.a(deviceId, seed, b_2, c);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            store.close();
        }
        
    }

    public final void a(String value) {
        this.b_2 = value;
    }

    public final String b() {
        return c;
    }

    public final void b(String value) {
        this.c = value;
    }
}
