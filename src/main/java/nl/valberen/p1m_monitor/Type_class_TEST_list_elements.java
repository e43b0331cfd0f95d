package nl.valberen.p1m_monitor;

/**
 * One row of the test list. The adapter reads these fields directly, so the getters and setters
 * are not the only way they are used.
 */
public class Type_class_TEST_list_elements {

int icon;
	
	public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    
    String TC_name;		// The name of the TESTCLASS (like Current, Voltage, etc...)
    String TC_result_str;	// The extracted test-result for the MAIN TESTCLASS
    String TC_subresult_str; //The extracted subtest-result for the TESTCLASS
    String TC_voltage_str; 	// The extracted Voltage value for the TESTCLASS
    String TC_current_str; 	// The extracted Current value for the TESTCLASS
    String TC_units_str;	//The extracted Units value for the TESTCLASS
    /**
     * Besides the listed values, the adapter also acts on 10 and 20, which recolour the subresult,
     * voltage and units and right-align the name, and on 990, which hides voltage, current and
     * units.
     */
    int 	 TC_res;			// The test-result: 0=unknown, 1=passed, 2=failed, 3=partly passed, 99=not applicable
    
    
    
    public String get_TC_name() {
    	return TC_name;
    }
    public void set_TC_name(String name) {
    	TC_name=name;
    }
    
    public String get_TC_result_str() {
    	return TC_result_str;
    }
    public void set_TC_result_str(String TC_result_rsl) {
    	this.TC_result_str = TC_result_rsl;
    }
    
    public String get_TC_subresult_str() {
    	return TC_subresult_str;
    }
    public void set_TC_subresult_str(String TC_subresult_rsl) {
    	this.TC_subresult_str = TC_subresult_rsl;
    }
    
    public int get_TC_result() {
    	return TC_res;
    }
    public void set_TC_result(int TC_res) {
    	this.TC_res = TC_res;
    }
    
    public String get_TC_voltage_str() {
    	return TC_voltage_str;
    }
    public void set_TC_voltage_str(String TC_voltage_str) {
    	this.TC_voltage_str = TC_voltage_str;
    }

    public String get_TC_current_str() {
    	return TC_current_str;
    }
    public void set_TC_current_str(String TC_current_str) {
    	this.TC_current_str = TC_current_str;
    }
    
    public String get_TC_units_str() {
    	return TC_units_str;
    }
    public void set_TC_units_str(String TC_units_str) {
    	this.TC_units_str = TC_units_str;
    }

    
    
}
