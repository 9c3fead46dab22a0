/*
 * Hosts the app's fragments in the content area, starting at the splash screen.
 */
package com.jalvitra.welreno_atk_3

import android.os.Bundle
import me.yokeyword.fragmentation.SupportActivity

class MainActivity : SupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the stack by itself, so loading the root
        // again would add a duplicate.
        if (savedInstanceState == null) {
            loadRootFragment(android.R.id.content, SplashFragment.newInstance())
        }
    }
}
