/*
 * Holds one device entry: an int icon plus name, paired and address strings, each read and written
 * through a plain getter and setter with no checks.
 */
package nl.valberen.p1m_monitor;

public class Type_class_BT_devices {

	int icon;
	public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    String BT_name;
    /**
     * The paired state is kept as a String, not a boolean, so the caller chooses its text.
     */
    String BT_paired;
    String BT_address;
    
    public String get_BT_name() {
    	return BT_name;
    }
    public void set_BT_name(String name) {
    	BT_name=name;
    }
    
    public String get_BT_address() {
    	return BT_address;
    }
    public void set_BT_address(String BT_address) {
    	this.BT_address=BT_address;
    }

    public String get_BT_paired() {
        return BT_paired;
    }
    public void set_BT_paired(String BT_paired) {
    	this.BT_paired=BT_paired;
    }
    
    
}
