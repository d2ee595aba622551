/*
 * Loads the native esnmonitoringprocessor library when the class initialises, adding a 64 or 32
 * suffix on Windows, and declares three static native methods.
 */
package com.welvono.processor.monitoring;

public class TMONITORING
{

    static 
    {
        String lib_name="esnmonitoringprocessor";
        String OS=System.getProperty("os.name").toLowerCase();
        if(OS.contains("windows"))
	{
            String arch = System.getProperty("os.arch");
            //32 или 64
            if(arch.contains("64"))
            lib_name=lib_name+"64";
            else		
            lib_name=lib_name+"32";
	}

        // loadLibrary searches java.library.path and adds the platform prefix and extension to the
        // name.
        System.loadLibrary(lib_name);
    }    
    public native static byte[] Initialize(byte[] dataPath, byte[] data)throws Exception;
    public native static byte[] AddPortion(byte[] data, byte[] json)throws Exception;    
    public native static int getVersion()throws Exception;
}
