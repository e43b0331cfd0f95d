/*
 * Holds a barcode entry's name and value as two strings, with plain getters and setters that
 * neither check nor convert anything.
 */
package nl.valberen.p1m_monitor;

public class Type_class_BARCODE_list_elements {

    String BARCODE_name;
    String BARCODE_value;
    
    public String get_BARCODE_name() {
    	return BARCODE_name;
    }
    public void set_BARCODE_name(String name) {
    	BARCODE_name=name;
    }
    
    public String get_BARCODE_value() {
    	return BARCODE_value;
    }
    /**
     * Stores its argument as the barcode value.
     */
    public void set_BARCODE_value(String BT_address) {
    	this.BARCODE_value = BT_address;
    }
    
    
}
