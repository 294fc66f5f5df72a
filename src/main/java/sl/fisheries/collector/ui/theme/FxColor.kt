/*
 * Defines the app's fixed colour palette as constant Compose Color values, grouped into navy and
 * brand blues, light and dark surfaces, slate greys, and status hues. The status hues are emerald,
 * amber, rose and orange, and each has a soft tint plus dark-theme variants.
 */
package sl.fisheries.collector.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every entry is a 32-bit ARGB literal whose leading FF byte makes it fully opaque; the object
 * holds no theme logic, so the light and Dark members are separate values to choose between.
 */
object FxColor {
    val Navy900 = Color(0xFF01254F)
    val Navy800 = Color(0xFF023876)
    val Navy700 = Color(0xFF073F82)
    val Brand700 = Color(0xFF0C5BA1)
    val Brand600 = Color(0xFF1272BE)
    val Brand500 = Color(0xFF2497D6)
    val Brand300 = Color(0xFF7FC5EA)
    val Brand100 = Color(0xFFCEE9F4)
    val Brand50  = Color(0xFFEDF6FC)
    val BrandGreen = Color(0xFF20A080)
    val Surface  = Color(0xFFF6F7F8)
    val SurfaceDark = Color(0xFF0E141C)
    val CardDark = Color(0xFF151D28)
    val Slate900 = Color(0xFF0F172A)
    val Slate700 = Color(0xFF334155)
    val Slate500 = Color(0xFF64748B)
    val Slate300 = Color(0xFFCBD5E1)
    val Slate200 = Color(0xFFE2E8F0)
    val Slate100 = Color(0xFFF1F5F9)
    val Emerald = Color(0xFF059669)
    val EmeraldSoft = Color(0xFFD1FAE5)
    val Amber   = Color(0xFFD97706)
    val AmberSoft = Color(0xFFFEF3C7)
    val Rose    = Color(0xFFE11D48)
    val RoseSoft = Color(0xFFFFE4E6)
    val Orange  = Color(0xFFC2410C)
    val OrangeSoft = Color(0xFFFFEDD5)
    /**
     * SlateSoft uses the same literal as Slate200, so the two are equal Color values.
     */
    val SlateSoft = Color(0xFFE2E8F0)
    val EmeraldDark = Color(0xFF34D399)
    val EmeraldSoftDark = Color(0xFF10312A)
    val AmberDark = Color(0xFFFBBF24)
    val AmberSoftDark = Color(0xFF33280C)
    val OrangeDark = Color(0xFFFB923C)
    val OrangeSoftDark = Color(0xFF3A210F)
    val RoseDark = Color(0xFFFB7185)
    val RoseSoftDark = Color(0xFF3A1520)
    val BrandSoftDark = Color(0xFF0B2A47)
    val SlateSoftDark = Color(0xFF232C38)
    val SlateLight = Color(0xFF94A3B8)
}
