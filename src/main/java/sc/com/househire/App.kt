/*
 * Stores the application context in a companion field when the process starts; reading it earlier
 * throws.
 */
package sc.com.househire

import android.app.Application
import android.content.Context

class App : Application() {
    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
