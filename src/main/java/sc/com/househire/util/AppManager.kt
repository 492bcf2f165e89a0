package sc.com.househire.util

import android.app.Activity
import java.util.Stack

/** The app's open activities, newest last. */
class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    companion object {
        private val instance = AppManager()

        fun getAppManager(): AppManager = instance
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /** Takes the activity off the stack and finishes it unless it is already finishing. */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun finishAllActivity() {
        for (activity in ArrayList(activityStack)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()
    }
}
