/*
 * Builds a full color set and gradient brushes from an accent hex string and a tone. The tone
 * picks fixed neutral colors from TONES. The accent is parsed, replaced by a default if it cannot
 * be parsed, and adjusted by ensureContrast. Tints and gradient stops are then blended from that
 * adjusted accent with mix. Nothing is stored between calls, so the same inputs give the same
 * result.
 */
package com.galdarix.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.math.pow

object PaletteDeriver {

    data class Result(
        val colors: JimeiColors,
        val gradients: JimeiGradients,
    )

    private data class ToneBase(
        val bg: Color,
        val sf: Color,
        val sf2: Color,
        val chip: Color,
        val line: Color,
        val t1: Color,
        val t2: Color,
        val t3: Color,
        val onAcc: Color,
        val disabled: Color,
    )

    /**
     * Neutral colors for each tone; only the accent-derived fields of the result depend on the
     * user's input.
     */
    private val TONES: Map<ThemeChoice.Tone, ToneBase> = mapOf(
        ThemeChoice.Tone.LIGHT to ToneBase(
            bg = Color(0xFFFBF5F3), sf = Color(0xFFFFFFFF), sf2 = Color(0xFFF7F6F6),
            chip = Color(0xFFF2F1F1), line = Color(0xFFEAD9D6), t1 = Color(0xFF4A3540),
            t2 = Color(0xFF6E5560), t3 = Color(0xFF8A727A), onAcc = Color(0xFFFFFFFF),
            disabled = Color(0xFFD8CCCA),
        ),
        ThemeChoice.Tone.DARK to ToneBase(
            bg = Color(0xFF141416), sf = Color(0xFF1C1C1F), sf2 = Color(0xFF242428),
            chip = Color(0xFF2B2B30), line = Color(0xFF2E2E33), t1 = Color(0xFFECECEE),
            t2 = Color(0xFFB8B8BE), t3 = Color(0xFF8C8C94), onAcc = Color(0xFF141416),
            disabled = Color(0xFF3A3A3F),
        ),
        ThemeChoice.Tone.BLACK to ToneBase(
            bg = Color(0xFF000000), sf = Color(0xFF0E0E10), sf2 = Color(0xFF161618),
            chip = Color(0xFF1C1C1F), line = Color(0xFF26262A), t1 = Color(0xFFF2F2F4),
            t2 = Color(0xFFB4B4BA), t3 = Color(0xFF86868E), onAcc = Color(0xFF000000),
            disabled = Color(0xFF333338),
        ),
    )

    fun derive(accentHex: String, tone: ThemeChoice.Tone): Result {
        val base = TONES[tone] ?: TONES.getValue(ThemeChoice.Tone.LIGHT)
        val isDark = tone.isDark
        val rawAccent = parseHex(accentHex) ?: Color(0xFFC06B73)
        val seed = ensureContrast(rawAccent, base)

        // A higher t keeps less accent: light tones keep 20% of it in accentSoft and dark tones
        // keep 28%.
        val accSoft = mix(seed, base.bg, if (isDark) 0.72f else 0.80f)
        val grad2 = mix(seed, base.bg, if (isDark) 0.28f else 0.34f)

        // The five unnamed arguments depend only on isDark, never on the accent.
        val colors = JimeiColors(
            background = base.bg,
            surface = base.sf,
            surfaceAlt = base.sf2,
            chip = base.chip,
            textPrimary = base.t1,
            textSecondary = base.t2,
            textMuted = base.t3,
            textOnAccent = base.onAcc,
            accent = seed,
            accentSoft = accSoft,
            divider = base.line,
            if (isDark) Color(0xFF7FC9A5) else Color(0xFF5A8F70),
            if (isDark) Color(0xFF1E332B) else Color(0xFFDFEDE4),
            if (isDark) Color(0xFF3A2228) else Color(0xFFF2E7E4),
            if (isDark) Color(0xFF332A1E) else Color(0xFFF7F0E2),
            if (isDark) Color(0xFFE0A868) else Color(0xFF8A6A32),
            disabled = base.disabled,
        )

        // primary and cta share the same stops, coral starts 12% toward the background, and plum
        // runs from the accent darkened 35% toward black up to the accent.
        val gradients = JimeiGradients(
            primary = Brush.linearGradient(listOf(seed, grad2)),
            cta = Brush.linearGradient(listOf(seed, grad2)),
            coral = Brush.linearGradient(listOf(mix(seed, base.bg, 0.12f), grad2)),
            plum = Brush.linearGradient(listOf(mix(seed, Color.Black, 0.35f), seed)),
        )
        return Result(colors, gradients)
    }

    // Nudges the accent toward black or white in small steps until it is readable on the tone's surfaces.
    private fun ensureContrast(seed: Color, base: ToneBase): Color {
        if (isGood(seed, base)) return seed
        // A white surface has luminance 1, which is above 0.5, so light tones push the accent
        // toward black and dark tones push it toward white.
        val target = if (luminance(base.sf) > 0.5f) Color.Black else Color.White
        var t = 0.04f
        // The blend grows in 0.04 steps and returns the first candidate that passes; if none
        // passes by 0.60, the half-blend is returned unchecked.
        while (t <= 0.60f) {
            val candidate = mix(seed, target, t)
            if (isGood(candidate, base)) return candidate
            t += 0.04f
        }
        return mix(seed, target, 0.50f)
    }

    // Text on the accent needs 4.5:1, the accent against the surface needs 3:1.
    private fun isGood(seed: Color, base: ToneBase): Boolean {
        val primaryPair = contrastRatio(base.onAcc, seed)
        val toneVsSurface = contrastRatio(seed, base.sf)
        return primaryPair >= 4.5f && toneVsSurface >= 3.0f
    }

    /**
     * Blends each channel linearly and returns an opaque color, dropping the inputs' alpha: t = 0
     * gives a, t = 1 gives b, and white mixed with black at 0.5 gives 0.5 grey.
     */
    private fun mix(a: Color, b: Color, t: Float): Color {
        val u = 1f - t
        return Color(
            red = a.red * u + b.red * t,
            green = a.green * u + b.green * t,
            blue = a.blue * u + b.blue * t,
        )
    }

    // Relative luminance of an sRGB color.
    private fun luminance(c: Color): Float {
        // Channels at or below 0.03928 are scaled linearly, and brighter ones are expanded with
        // exponent 2.4.
        fun ch(x: Float): Float =
            if (x <= 0.03928f) x / 12.92f else ((x + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
        return 0.2126f * ch(c.red) + 0.7152f * ch(c.green) + 0.0722f * ch(c.blue)
    }

    private fun contrastRatio(a: Color, b: Color): Float {
        val la = luminance(a)
        val lb = luminance(b)
        val hi = maxOf(la, lb)
        val lo = minOf(la, lb)
        // The 0.05 offset keeps the ratio finite; it ranges from 1 for equal colors to 21 for
        // black against white.
        return (hi + 0.05f) / (lo + 0.05f)
    }

    private fun parseHex(hex: String): Color? {
        if (hex.isBlank()) return null
        // Only a leading # is removed, so just six hex digits are accepted; three- or eight-digit
        // forms return null.
        val h = hex.trim().removePrefix("#")
        if (h.length != 6) return null
        return try {
            // Each pair becomes a channel from 0 to 1, so "#FF8000" gives 1.0, about 0.502, and 0.
            val r = h.substring(0, 2).toInt(16) / 255f
            val g = h.substring(2, 4).toInt(16) / 255f
            val b = h.substring(4, 6).toInt(16) / 255f
            Color(red = r, green = g, blue = b)
        } catch (_: Throwable) {
            null
        }
    }
}
