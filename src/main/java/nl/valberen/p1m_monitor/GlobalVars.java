/*
 * Holds app-wide state in one eagerly created instance: a parsed meter record, two flags, five
 * remark strings, a test string, a power value and a connected-device name. Callers reach it
 * through getInstance and read or replace each value with plain getters and setters, without
 * locking. The meter record starts null and stays null until set_gSM_data_record or
 * init_gSM_data_record stores one. The graph fragments dereference that record on resume.
 */
package nl.valberen.p1m_monitor;

public class GlobalVars 
{

        private boolean gFake_data = false;
        private boolean stop_notyfication = false;
        private double Actual_to_client = 0;
        private String Test_str = "-";
    	private sm_data_parser.SM_data_record	gSM_data_record;
    	private String gRemark1 = "";
    	private String gRemark2 = "";
    	private String gRemark3 = "";
    	private String gRemark4 = "";
    	private String gRemark5 = "";
        private String gConnectd_device = "";


    	/**
    	 * The private constructor leaves the static instance below as the only object of this
    	 * class.
    	 */
    	private GlobalVars() 
        {
        }

        public boolean get_Fake_data()						{	return gFake_data;}
        public boolean get_stop_notyfication()				{	return stop_notyfication;}
        public double get_Actual_to_client()				{	return Actual_to_client;}
        public String get_Test_str()						{	return Test_str;}
        /**
         * The getter returns the stored record itself, so changes made through it are seen by
         * every other reader.
         */
        public sm_data_parser.SM_data_record get_gSM_data_record()	{	return gSM_data_record;}
    	public String get_Remark1()							{	return gRemark1;			}
    	public String get_Remark2()							{	return gRemark2;			}
    	public String get_Remark3()							{	return gRemark3;			}
    	public String get_Remark4()							{	return gRemark4;			}
    	public String get_Remark5()							{	return gRemark5;			}
        public String get_Connected_device()				{   return gConnectd_device;    }


        public void set_Fake_data(boolean new_data)						{ this.gFake_data = new_data;}				
        public void set_stop_notyfication(boolean new_data)				{ this.stop_notyfication = new_data;}				
        public void set_Actual_to_client(double new_data)				{ this.Actual_to_client = new_data;}				
        public void set_Test_str(String new_data)						{ this.Test_str = new_data;}						
        public void set_gSM_data_record(sm_data_parser.SM_data_record new_data)		{ this.gSM_data_record = new_data;}				
        public void set_Remark1(String rem_str)							{ this.gRemark1 = rem_str;}				
        public void set_Remark2(String rem_str)							{ this.gRemark2 = rem_str;}				
        public void set_Remark3(String rem_str)							{ this.gRemark3 = rem_str;}				
        public void set_Remark4(String rem_str)							{ this.gRemark4 = rem_str;}				
        public void set_Remark5(String rem_str)							{ this.gRemark5 = rem_str;}				
        public void set_Connected_device(String new_data)				{ this.gConnectd_device = new_data;}				

        public void init_gSM_data_record()										{ 
        	// Fills a fresh record positionally with neutral values: empty strings, -1, 0, and the
        	// texts Not found and not received. Not found is one of the marker texts the list
        	// adapters show in grey. Each call replaces any record stored before.
        	gSM_data_record = new sm_data_parser.SM_data_record("","","","","",-1,"",-1,"",-1,"",-1,"",-1,"",-1,"","","Not found",0,0,"","","",0,"Not found","","",0,"Not found","","",0,"Not found","","",-1,0,"","","","",-1,-1,"","","","",0,0,0,0,0,0,0,0,0,0,0,0,0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,"","",-1,-1,-1,-1,-1,-1,-1,-1,-1,"not received");
        	}

        /**
         * The instance is created when the class is initialised, so getInstance never returns null
         * and needs no lazy check.
         */
        private static GlobalVars instance = new GlobalVars();

        public static GlobalVars getInstance() 
        {
                return instance;
        }

}
