/*
 * Bundles the settings for an intro overlay into one object that has a default for every property,
 * so callers pass only what differs. Comparison, hashing and printing are written by hand over the
 * same 33 constructor properties in the same order. They stay consistent only while those three
 * lists match the constructor.
 */
package materialintro

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import materialintro.listener.MaterialIntroListener
import materialintro.shape.CustomShape
import materialintro.shape.FocusGravity
import materialintro.shape.FocusType
import materialintro.shape.ShapeType

/**
 * Not a data class, so equality, hashing and printing come only from the overrides below.
 * Properties declared var may be reassigned after construction; the val ones never change. Any
 * property added to the constructor must also be added to equals, hashCode and toString, or those
 * methods ignore it.
 */
class MaterialIntroConfiguration(
    val maskColor: Int = 0x70000000,
    var delayMillis: Long = 0L,
    val isFadeInAnimationEnabled: Boolean = true,
    val isFadeOutAnimationEnabled: Boolean = true,
    var fadeAnimationDurationMillis: Long = 500L,
    var focusType: FocusType = FocusType.ALL,
    val focusGravity: FocusGravity = FocusGravity.CENTER,
    val padding: Int = 10,
    val dismissOnTouch: Boolean = false,
    val isInfoEnabled: Boolean = true,
    var infoText: CharSequence = "",
    val infoTextColor: Int? = null,
    val infoTextSize: Float? = null,
    val infoTextAlignment: Int = View.TEXT_ALIGNMENT_CENTER,
    var infoTextTypeface: Typeface? = null,
    val infoCardBackgroundColor: Int? = null,
    val isHelpIconEnabled: Boolean = true,
    val helpIconResource: Int? = null,
    val helpIconDrawable: Drawable? = null,
    var helpIconColor: Int? = null,
    val infoCustomView: View? = null,
    val infoCustomViewRes: Int? = null,
    val isDotViewEnabled: Boolean = true,
    val isDotAnimationEnabled: Boolean = true,
    var dotIconColor: Int? = null,
    var viewId: String? = null,
    var targetView: View? = null,
    val isPerformClick: Boolean = false,
    val showOnlyOnce: Boolean = true,
    val userClickAsDisplayed: Boolean = true,
    var shapeType: ShapeType = ShapeType.CIRCLE,
    val customShape: CustomShape? = null,
    val materialIntroListener: MaterialIntroListener? = null
) {
    /**
     * Two configurations are equal only when all 33 properties match. Reference-typed properties
     * such as the views, drawable, typeface, shape and listener compare through their own equals,
     * and two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and any other type: other?.javaClass is null for a null argument, so it
        // never matches this class. Since the class is final, no subclass instance reaches this
        // check.
        if (javaClass != other?.javaClass) return false

        // Smart cast, so the property reads below see other as this class.
        other as MaterialIntroConfiguration

        if (maskColor != other.maskColor) return false
        if (delayMillis != other.delayMillis) return false
        if (isFadeInAnimationEnabled != other.isFadeInAnimationEnabled) return false
        if (isFadeOutAnimationEnabled != other.isFadeOutAnimationEnabled) return false
        if (fadeAnimationDurationMillis != other.fadeAnimationDurationMillis) return false
        if (focusType != other.focusType) return false
        if (focusGravity != other.focusGravity) return false
        if (padding != other.padding) return false
        if (dismissOnTouch != other.dismissOnTouch) return false
        if (isInfoEnabled != other.isInfoEnabled) return false
        // infoText is a CharSequence compared with the equals of the sequence held here, so the
        // result depends on its concrete type; a String never equals a non-String sequence, even
        // with the same characters.
        if (infoText != other.infoText) return false
        if (infoTextColor != other.infoTextColor) return false
        if (infoTextSize != other.infoTextSize) return false
        if (infoTextAlignment != other.infoTextAlignment) return false
        if (infoTextTypeface != other.infoTextTypeface) return false
        if (infoCardBackgroundColor != other.infoCardBackgroundColor) return false
        if (isHelpIconEnabled != other.isHelpIconEnabled) return false
        if (helpIconResource != other.helpIconResource) return false
        if (helpIconDrawable != other.helpIconDrawable) return false
        if (helpIconColor != other.helpIconColor) return false
        if (infoCustomView != other.infoCustomView) return false
        if (infoCustomViewRes != other.infoCustomViewRes) return false
        if (isDotViewEnabled != other.isDotViewEnabled) return false
        if (isDotAnimationEnabled != other.isDotAnimationEnabled) return false
        if (dotIconColor != other.dotIconColor) return false
        if (viewId != other.viewId) return false
        if (targetView != other.targetView) return false
        if (isPerformClick != other.isPerformClick) return false
        if (showOnlyOnce != other.showOnlyOnce) return false
        if (userClickAsDisplayed != other.userClickAsDisplayed) return false
        if (shapeType != other.shapeType) return false
        if (customShape != other.customShape) return false
        if (materialIntroListener != other.materialIntroListener) return false

        return true
    }

    /**
     * Mixes in each property in the same order as equals, multiplying the running total by 31
     * before adding the next one, so equal configurations get equal hashes. Because var properties
     * feed in, reassigning one changes the hash of an object already stored in a hash-based
     * collection.
     */
    override fun hashCode(): Int {
        // Seeded with maskColor directly. With the defaults, the next step overflows and wraps: 31
        // * 0x70000000 keeps only its low 32 bits, 0x90000000, which is -1879048192, and
        // delayMillis 0 adds 0.
        var result = maskColor
        result = 31 * result + delayMillis.hashCode()
        // Booleans contribute 1 for true and 0 for false.
        result = 31 * result + (if (isFadeInAnimationEnabled) 1 else 0)
        result = 31 * result + (if (isFadeOutAnimationEnabled) 1 else 0)
        // A Long hashes as its two 32-bit halves xor-ed together, so the default 500 contributes
        // 500.
        result = 31 * result + fadeAnimationDurationMillis.hashCode()
        result = 31 * result + focusType.hashCode()
        result = 31 * result + focusGravity.hashCode()
        result = 31 * result + padding
        result = 31 * result + (if (dismissOnTouch) 1 else 0)
        result = 31 * result + (if (isInfoEnabled) 1 else 0)
        result = 31 * result + infoText.hashCode()
        // A null Int contributes 0, the same as a real 0, so null and 0 collide here while equals
        // still tells them apart.
        result = 31 * result + (infoTextColor ?: 0)
        // A Float hashes by its bit pattern; null contributes 0.
        result = 31 * result + (infoTextSize?.hashCode() ?: 0)
        result = 31 * result + infoTextAlignment
        result = 31 * result + (infoTextTypeface?.hashCode() ?: 0)
        result = 31 * result + (infoCardBackgroundColor ?: 0)
        result = 31 * result + (if (isHelpIconEnabled) 1 else 0)
        result = 31 * result + (helpIconResource ?: 0)
        result = 31 * result + (helpIconDrawable?.hashCode() ?: 0)
        result = 31 * result + (helpIconColor ?: 0)
        result = 31 * result + (infoCustomView?.hashCode() ?: 0)
        result = 31 * result + (infoCustomViewRes ?: 0)
        result = 31 * result + (if (isDotViewEnabled) 1 else 0)
        result = 31 * result + (if (isDotAnimationEnabled) 1 else 0)
        result = 31 * result + (dotIconColor ?: 0)
        result = 31 * result + (viewId?.hashCode() ?: 0)
        result = 31 * result + (targetView?.hashCode() ?: 0)
        result = 31 * result + (if (isPerformClick) 1 else 0)
        result = 31 * result + (if (showOnlyOnce) 1 else 0)
        result = 31 * result + (if (userClickAsDisplayed) 1 else 0)
        // Enum hash codes are identity-based and can differ between process runs, so the result of
        // this method is not stable enough to persist.
        result = 31 * result + shapeType.hashCode()
        result = 31 * result + (customShape?.hashCode() ?: 0)
        result = 31 * result + (materialIntroListener?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the properties in constructor order as name=value, using each value's own toString,
     * so views, drawables and listeners appear as their toString yields them, and nulls print as
     * null.
     */
    override fun toString(): String {
        return "MaterialIntroConfiguration(" +
                "maskColor=$maskColor, " +
                "delayMillis=$delayMillis, " +
                "isFadeInAnimationEnabled=$isFadeInAnimationEnabled, " +
                "isFadeOutAnimationEnabled=$isFadeOutAnimationEnabled, " +
                "fadeAnimationDurationMillis=$fadeAnimationDurationMillis, " +
                "focusType=$focusType, " +
                "focusGravity=$focusGravity, " +
                "padding=$padding, " +
                "dismissOnTouch=$dismissOnTouch, " +
                "isInfoEnabled=$isInfoEnabled, " +
                "infoText=$infoText, " +
                "infoTextColor=$infoTextColor, " +
                "infoTextSize=$infoTextSize, " +
                "infoTextAlignment=$infoTextAlignment, " +
                "infoTextTypeface=$infoTextTypeface, " +
                "infoCardBackgroundColor=$infoCardBackgroundColor, " +
                "isHelpIconEnabled=$isHelpIconEnabled, " +
                "helpIconResource=$helpIconResource, " +
                "helpIconDrawable=$helpIconDrawable, " +
                "helpIconColor=$helpIconColor, " +
                "infoCustomView=$infoCustomView, " +
                "infoCustomViewRes=$infoCustomViewRes, " +
                "isDotViewEnabled=$isDotViewEnabled, " +
                "isDotAnimationEnabled=$isDotAnimationEnabled, " +
                "dotIconColor=$dotIconColor, " +
                "viewId=$viewId, " +
                "targetView=$targetView, " +
                "isPerformClick=$isPerformClick, " +
                "showOnlyOnce=$showOnlyOnce, " +
                "userClickAsDisplayed=$userClickAsDisplayed, " +
                "shapeType=$shapeType, " +
                "customShape=$customShape, " +
                "materialIntroListener=$materialIntroListener" +
                ")"
    }
}
