/*
 * Calls TMONITORING's static native methods by reflection, on the class obtained from the supplied
 * ClassLoader. The constructor loads the class, and each method looks up its target by name and
 * parameter types, invokes it statically, and casts the result. A failure with a cause becomes a
 * plain Exception carrying only that cause's message.
 */
package com.welvono.processor.monitoring;

import java.lang.reflect.Method;

public class TMONITORINGClient
{  
    /**
     * Cleared by Destroy; any later call throws a NullPointerException.
     */
    private Class<?> Library_Container;
    private final ClassLoader classLoader;
    
    public TMONITORINGClient(ClassLoader classLoader) throws Exception
    {
        this.classLoader=classLoader;
        Connect();
    }
    
    public void Destroy()
    {
        Disconnect();
    }
    
    private void Connect() throws Exception
    {   
        Library_Container=classLoader.loadClass("com.welvono.processor.monitoring.TMONITORING");
    }
    private void Disconnect()
    {
        Library_Container=null; 
    }
    
    
    /**
     * Passes the path bytes and the data bytes to Initialize in that order and returns its bytes;
     * the first invoke also runs the static initialiser that loads the library.
     */
    public byte[] monitoringInit(byte[] dataPath, byte[] Data) throws Exception
    {
        //поиск метода
        Method method = Library_Container.getDeclaredMethod("Initialize", new Class[]{byte[].class, byte[].class});

        Object obj;
        try
        {
            obj = method.invoke(Library_Container, dataPath, Data);
        }
        catch(Exception E)
        {
           // The native exception is reduced to its message; exceptions without a cause are
           // rethrown as they are.
           if(E.getCause()!=null)
           {
               throw new Exception(E.getCause().getMessage());
           }
           else
           {
               throw E;
           }
        }     
        return (byte[])obj;
    }
    
    
    /**
     * Passes the data bytes and the JSON bytes to AddPortion in that order and returns its bytes.
     */
    public byte[] addPortion(byte[] Data, byte[] json) throws Exception
    {
        //поиск метода
        Method method = Library_Container.getDeclaredMethod("AddPortion", new Class[]{byte[].class,byte[].class});

        Object obj;
        try
        {
            obj = method.invoke(Library_Container, Data, json);
        }
        catch(Exception E)
        {
           if(E.getCause()!=null)
           {
               throw new Exception(E.getCause().getMessage());
           }
           else
           {
               throw E;
           }
        }                        
        return (byte[]) obj;        
    }    

    
    
    /**
     * invoke boxes the native int, and the cast at the end unboxes it.
     */
    public int getVersion() throws Exception
    {        
        //поиск метода
        Method method=Library_Container.getDeclaredMethod("getVersion");
        
        Object obj;
        try
        {            
            //запуск метода
            obj=method.invoke(Library_Container);
        }
        catch(Exception E)
        {
           if(E.getCause()!=null)
           {
               throw new Exception(E.getCause().getMessage());
           }
           else
           {
               throw E;
           }
        }                      
        return (Integer)obj;
        
    }        
    
}
