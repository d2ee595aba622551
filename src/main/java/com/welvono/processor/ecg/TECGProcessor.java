/*
 * Loads the native ecgprocessor library when the class initialises and declares its static native
 * entry points. On Windows the file name gets a 64 or 32 suffix and .dll; elsewhere it is
 * libecgprocessor.so.
 */
package com.welvono.processor.ecg;

import java.io.File;

public class TECGProcessor
{

    static 
    {
	String lib_name="ecgprocessor";
        String OS=System.getProperty("os.name").toLowerCase();
        if(OS.contains("windows"))
	{
            String arch = System.getProperty("os.arch");
            //32 или 64
            if(arch.contains("64"))
            {
                lib_name=lib_name+"64.dll";
            }
            else
            {
                lib_name=lib_name+"32.dll";
            }
        }
        else
        {
            lib_name="lib"+lib_name+".so";
        }
        // A relative file name resolves against the working directory, so the library is loaded
        // from there; System.load needs an absolute path.
        System.load(new File(lib_name).getAbsolutePath());
    }
    
    public native static byte[] ProcessShortECG(byte[] Data)throws Exception;
    public native static byte[] ProcessListECG(byte[] Data)throws Exception;
    public native static int getVersion()throws Exception;  
    public native static byte[] SetUsPath(byte[] Data)throws Exception;
}
