/*
 * Icon and label of one store app for the chooser; either may be null.
 */
package com.taptap.sdk.license.widget

import android.graphics.drawable.Drawable

data class TapIconTitle(val drawable: Drawable?, val label: CharSequence?)
