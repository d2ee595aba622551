/*
 * Calls TECGProcessor's static native methods by reflection, on the class obtained from a
 * caller-supplied ClassLoader, so the library binds to that loader's copy of the class. The
 * constructor loads the class, and each public method looks up its target by name and parameter
 * types, invokes it with the class as the ignored receiver, and casts the result. Failures that
 * carry a cause are rethrown as a plain Exception holding only the cause's message.
 */
package com.welvono.processor.ecg;

import java.lang.reflect.Method;

public class TECGProcessorClient
{  
    /**
     * Set by Connect and cleared by Destroy; after Destroy, every call fails with a
     * NullPointerException.
     */
    private Class<?> Library_Container;
    private final ClassLoader classLoader;

    public TECGProcessorClient(ClassLoader classLoader) throws Exception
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
        // loadClass does not run the static initialiser, so the native library loads on the first
        // invoke; an error raised there passes through, because only Exception is caught.
        Library_Container=classLoader.loadClass("com.welvono.processor.ecg.TECGProcessor");        
    } 
    private void Disconnect()
    {
        Library_Container=null; 
    }
    
    
    /**
     * The method is looked up on every call; a missing name throws NoSuchMethodException before
     * the try.
     */
    public byte[] processShortEcg(byte[] Data) throws Exception
    {        
        //поиск метода
        Method method=Library_Container.getDeclaredMethod("ProcessShortECG",new Class[]{byte[].class});
        
        Object obj;
        try
        {
            //запуск метода
            obj=method.invoke(Library_Container,Data);
        }
        catch(Exception E)
        {
           // A failure inside the native code arrives wrapped, with a cause; the new Exception
           // keeps only its message and loses its type and stack trace. Exceptions without a
           // cause, such as access errors, are rethrown unchanged.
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

    }  public byte[] processListEcg(byte[] Data) throws Exception
    {        
        //поиск метода
        Method method=Library_Container.getDeclaredMethod("ProcessListECG",new Class[]{byte[].class});
        
        // Same lookup, invoke and unwrapping as processShortEcg, for ProcessListECG.
        Object obj;
        try
        {            
            //запуск метода
            obj=method.invoke(Library_Container,Data);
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
        return (byte[])obj;
        
    }
    /**
     * invoke boxes the native int result, and the cast below unboxes it.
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
    
    /**
     * Passes the given bytes to SetUsPath and returns the bytes it produces.
     */
    public byte[] setUsPath(byte[] usPath) throws Exception
    {        
        //поиск метода
        Method method=Library_Container.getDeclaredMethod("SetUsPath",new Class[]{byte[].class});
        
        Object obj;
        try
        {            
            //запуск метода
            obj= method.invoke(Library_Container,usPath);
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
    
}
