/*
 * Stand-in for the SOCKS VPN library (net.typeblog.socks, not served). Its tunnel is a device and
 * is not built: d(context) starts the app's VPN service, which connects to the stored Prox.
 */
package net.typeblog.socks;

import android.content.Context;
import android.content.Intent;

import com.zalbemex.frogvpnfree.servic.ProxService;

public final class a {
    private a() {
    }

    public static void d(Context context) {
        context.startService(new Intent(context, ProxService.class));
    }
}
