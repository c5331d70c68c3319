/*
 * Shows a blocking screen whose next step depends on the "type" extra, which the Companion's
 * newIntent sets. With "fast_closer" the activity finishes at once in onCreate. With any other
 * type, the close button opens the screen matching that type and then finishes this activity. A
 * back press goes through the same close-button click, so both exits lead to the same place.
 */
package com.zalbemex.frogvpnfree.visual.inter_blocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbemex.frogvpnfree.R;
import com.zalbemex.frogvpnfree.ViewIds;
import com.zalbemex.frogvpnfree.visual.fin.FinActivity;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.open_again.OpenAgainActivity;
import com.zalbemex.frogvpnfree.visual.prox.ProxActivity;
import com.zalbemex.frogvpnfree.visual.splash.SplashActivity;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InterBlockerActivity extends AppCompatActivity {
    /**
     * Holds the launch-intent builder. The Companion is built through its marker constructor,
     * passing null.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Maps view ids to looked-up views. It is created on first use by _$_findCachedViewById, so it
     * stays null until a view is first requested.
     */
    private HashMap _$_findViewCache;

    public InterBlockerActivity() {
        super(R.layout.activity_inter_blocker);
    }

    /**
     * Returns the cached view for id i, or looks it up with findViewById and stores it. A lookup
     * that yields null is stored as null, so the next call for that id finds nothing and looks it
     * up again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    // Back behaves like tapping the close button.
    @Override
    public void onBackPressed() {
        ((RelativeLayout) _$_findCachedViewById(ViewIds.closeButton)).callOnClick();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The type extra is required: checkNotNull throws if the activity was started without it,
        // for example from an intent not built by newIntent.
        final String stringExtra = getIntent().getStringExtra("type");
        Intrinsics.checkNotNull(stringExtra);
        Intrinsics.checkNotNullExpressionValue(stringExtra, "intent.getStringExtra(KEY_TYPE)!!");
        // For "fast_closer" no click listener is installed; the activity simply closes.
        if (Intrinsics.areEqual(stringExtra, "fast_closer")) {
            finish();
        } else {
            ((RelativeLayout) _$_findCachedViewById(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent;
                    // The type chooses the destination. For example "proxy" opens ProxActivity,
                    // while any value not listed, such as "main" or a misspelling, falls through
                    // to MainActivity.
                    switch (stringExtra) {
                        case "fin":
                            intent = new Intent(InterBlockerActivity.this, FinActivity.class);
                            break;
                        case "inter_launcher":
                            intent = new Intent(InterBlockerActivity.this, InterLauncherActivity.class);
                            break;
                        case "open_again":
                            intent = new Intent(InterBlockerActivity.this, OpenAgainActivity.class);
                            break;
                        case "proxy":
                            intent = new Intent(InterBlockerActivity.this, ProxActivity.class);
                            break;
                        case "splash":
                            intent = new Intent(InterBlockerActivity.this, SplashActivity.class);
                            break;
                        default:
                            intent = new Intent(InterBlockerActivity.this, MainActivity.class);
                            break;
                    }
                    // Together these flags make an existing instance of the target in the task be
                    // reused, with the activities above it cleared, instead of a new copy being
                    // stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    InterBlockerActivity.this.startActivity(intent);
                    // Finishing here keeps this activity out of the back stack once the next
                    // screen is open.
                    InterBlockerActivity.this.finish();
                }
            });
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the only intent form onCreate accepts: the type is stored under "type", the key
         * onCreate reads back.
         */
        public final Intent newIntent(Context context, String type) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(type, "type");
            Intent intent = new Intent(context, InterBlockerActivity.class);
            intent.putExtra("type", type);
            return intent;
        }
    }
}
