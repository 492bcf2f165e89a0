// Stand-in for SlideBack's SlideBackActivity (not served on Maven Central): the activities' base
// class, an AppCompatActivity; the edge swipe is left to the system's back gesture.
package com.teprinciple.slideback.slide

import androidx.appcompat.app.AppCompatActivity

open class SlideBackActivity : AppCompatActivity()
