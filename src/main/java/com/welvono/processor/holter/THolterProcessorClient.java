/*
 * Calls THolterProcessor's static native methods by reflection, on the class obtained from the
 * supplied ClassLoader. The constructor loads the class, and Destroy drops it, after which every
 * call throws a NullPointerException. Each wrapper looks up its target, invokes it statically, and
 * unwraps failures the same way.
 */
package com.welvono.processor.holter;

import java.lang.reflect.Method;

public class THolterProcessorClient
{  
    /**
     * loadClass does not initialise the class, so the native library is loaded by the first
     * reflective invoke rather than in the constructor.
     */
    private Class<?> Library_Container;
    private final ClassLoader classLoader;
    
    public THolterProcessorClient(ClassLoader classLoader) throws Exception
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
        Library_Container=classLoader.loadClass("com.welvono.processor.holter.THolterProcessor");
    } 
    private void Disconnect()
    {
        Library_Container=null; 
    }
   
    
    /**
     * Forwards the bytes to Initialize; any result from the native call is discarded.
     */
    public void initializeLib(byte [] data) throws Exception
    {     
        Method method = Library_Container.getDeclaredMethod("Initialize", new Class[]{byte[].class});
        try
        {
            method.invoke(Library_Container, data);
        }
        catch(Exception E)
        {
            // The native exception arrives wrapped by reflection; only its message survives, in a
            // new Exception. Exceptions without a cause propagate unchanged.
            if(E.getCause()!=null)
            {
                throw new Exception(E.getCause().getMessage());
            }
            else
            {
                throw E;
            }
        }                        
    }
    
   

    /**
     * Finalize is found by name with no parameters and invoked on the class.
     */
    public void finalizeLib() throws Exception
    {     
        Method method = Library_Container.getDeclaredMethod("Finalize");
        try
        {
            method.invoke(Library_Container);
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
    }
    
    /**
     * Forwards the bytes to Setup.
     */
    public void setup(byte [] data) throws Exception
    {     
        Method method = Library_Container.getDeclaredMethod("Setup", new Class[]{byte[].class});
        try
        {
            method.invoke(Library_Container, data);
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
    }

    
    /**
     * Invokes StartRecording with no arguments.
     */
    public void startRecording() throws Exception
    {     
        Method method = Library_Container.getDeclaredMethod("StartRecording");
        try
        {
            method.invoke(Library_Container);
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
    }
    
    
    /**
     * Returns the byte array produced by getState.
     */
    public byte[] getState() throws Exception
    {     
        Object obj;
        Method method = Library_Container.getDeclaredMethod("getState");
        try
        {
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
        return (byte[])obj;
    }
    
    
    public void mark(double timestamp, int markType) throws Exception
    {     
        // The lookup needs the primitive double and int types; invoke boxes the arguments and
        // reflection unboxes them to match.
        Method method = Library_Container.getDeclaredMethod("Mark", new Class[]{double.class, int.class});
        try
        {
            method.invoke(Library_Container, timestamp, markType);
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
    }
    
    

    /**
     * Returns the bytes produced by Process for the given input.
     */
    public byte[] process(byte[] Data) throws Exception
    {
        //поиск метода
        Method method = Library_Container.getDeclaredMethod("Process",new Class[]{byte[].class});

        Object obj;
        try
        {
            //запуск метода
            obj = method.invoke(Library_Container, Data);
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
     * Same pattern as process, for Process1.
     */
    public byte[] process1(byte[] Data) throws Exception
    {
        //поиск метода
        Method method = Library_Container.getDeclaredMethod("Process1",new Class[]{byte[].class});

        Object obj;
        try
        {
            //запуск метода
            obj = method.invoke(Library_Container, Data);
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
     * Same pattern as process, for Export1.
     */
    public byte[] export1(byte[] Data) throws Exception
    {
        //поиск метода
        Method method = Library_Container.getDeclaredMethod("Export1",new Class[]{byte[].class});

        Object obj;
        try
        {
            //запуск метода
            obj = method.invoke(Library_Container, Data);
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
     * Same pattern as process, for Test.
     */
    public byte[] test(byte[] Data) throws Exception
    {
        //поиск метода
        Method method = Library_Container.getDeclaredMethod("Test",new Class[]{byte[].class});

        Object obj;
        try
        {
            //запуск метода
            obj = method.invoke(Library_Container, Data);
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
    
    
    
}
