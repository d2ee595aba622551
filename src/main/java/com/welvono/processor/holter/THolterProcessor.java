/*
 * Loads the native holterprocessor library when the class initialises and declares its static
 * native entry points. On Windows the base name gets a 64 or 32 suffix by architecture; other
 * systems use the bare name. Nothing on the Java side enforces an order among Initialize, Setup,
 * StartRecording and the other calls.
 */
package com.welvono.processor.holter;

public class THolterProcessor
{

    static 
    {
        String libName="holterprocessor";
        String OS = System.getProperty("os.name").toLowerCase();
        if(OS.contains("windows"))
        {
            String arch = System.getProperty("os.arch");
            //32 или 64
            if(arch.contains("64"))
            libName=libName+"64";
            else        
            libName=libName+"32";
            
            // loadLibrary maps the name to the platform's file name, e.g. holterprocessor64.dll on
            // Windows or libholterprocessor.so elsewhere, and searches java.library.path.
            System.loadLibrary(libName);
        }
        else
        {
            System.loadLibrary(libName);
        }
        
    }

    public native static void  Initialize(byte[] data) throws Exception;  
    public native static void  Finalize() throws Exception; 
    public native static void  Setup(byte[] data) throws Exception;  
    public native static void  StartRecording()   throws Exception; 
    public native static void  ResumeRecording()  throws Exception; 
    public native static byte[] getState()           throws Exception;
    public native static void  Mark(double iTimestamp, int iMarkType) throws Exception; 
    public native static byte[] Process(byte[] data)  throws Exception;
    public native static byte[] Process1(byte[] data)  throws Exception;
    public native static byte[] Export1(byte[] data) throws Exception;     
    public native static byte[] Test(byte[] data) throws Exception;     
}
