/*
 * Abstract base that reports one fixed app code through getAppCode.
 */
package kx.com.app.equalizer

import unnamed.AppHolder

abstract class MyBaseApplication : AppHolder() {
    override fun getAppCode(): String {
        return "EQ1"
    }
}
