/*
 * Four named colours, each holding an opaque ARGB int with alpha byte 0xFF, returned by getValue
 * for paint calls.
 */
package nl.valberen.p1m_monitor;

enum DayCollumnColor {
    BLUE(0xFF527095),
    RED(0xFFED3237),
    GREEN(0xFFA8CF45),
    WHITE(0xFFFEFEFE);
    
    private final int colorValue;

    private DayCollumnColor(final int _colorValue) {
        this.colorValue = _colorValue;
    }

    public int getValue() {
        return this.colorValue;
    }
    
}
