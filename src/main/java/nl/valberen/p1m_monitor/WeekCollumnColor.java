/*
 * Names four colors, each carrying an int with alpha byte FF that getValue returns for use as a
 * color.
 */
package nl.valberen.p1m_monitor;

enum WeekCollumnColor {
    BLUE(0xFF527095),
    RED(0xFFED3237),
    GREEN(0xFFA8CF45),
    WHITE(0xFFFEFEFE);

    private final int colorValue;

    WeekCollumnColor(int colorValue) {
        this.colorValue = colorValue;
    }

    public int getValue() { return colorValue; }
}
