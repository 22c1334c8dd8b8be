package net.cyvanix.mb.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MbUtils {
    public static void serialize(String filename, Object data)
            throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(filename));
        try { out.writeObject(data); }
        finally { out.close(); }
    }

    public static Object deserialize(String filename) throws IOException,
            ClassNotFoundException {
        FileInputStream file = new FileInputStream(filename);
        try { return new ObjectInputStream(file).readObject(); }
        finally { file.close(); }
    }

    public static Object instantiate(String clazzname) throws Exception {
        return Class.forName(clazzname).newInstance();
    }

    /**
     * Invokes the named method on the bean with the given value, looked up
     * by the value's exact class.
     * 
     * @param bean target object
     * @param function method name
     * @param value argument
     * @return the bean
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object set(Object bean, String function, Object value)
            throws NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        bean.getClass().getMethod(function, new Class[] { value.getClass() })
                .invoke(bean, new Object[] { value });
        return bean;
    }

    /**
     * Calls the setter for the property, converting the string value to
     * the setter's parameter type (String, boolean or a number type).
     * 
     * @param bean target object
     * @param property property name
     * @param value value as text
     * @return the bean
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object setProperty(Object bean, String property, String value) 
        throws NoSuchMethodException, IllegalArgumentException, 
            IllegalAccessException, InvocationTargetException {

        String function = "set" + property.substring(0,1).toUpperCase()
                + property.substring(1);
        
        // Prefer a setter taking a single String; otherwise the last
        // method with the setter's name is used.
        
        Method[] methods = bean.getClass().getMethods();
        Method m = null;
        for (int i=0; i<methods.length; ++i) {
            if (methods[i].getName().equals(function)) {
                m = methods[i];
                Class[] argTypes = m.getParameterTypes();
                if (argTypes.length == 1) {
                    Class paramType = argTypes[0];
                    if (paramType.equals(String.class)) {
                        break;
                    }
                }
            }
        }
        if (m == null)
            throw new NoSuchMethodException("Can't find method: " + function);
        
        Class argType = m.getParameterTypes()[0];
       
        if (argType.equals(String.class)) {
            m.invoke(bean, new Object[]{value});
        }
        else if (argType.isAssignableFrom(Boolean.class) ||
                argType.isAssignableFrom(boolean.class)) {
            if (value.equalsIgnoreCase("true")) {
                m.invoke(bean, new Object[] { Boolean.TRUE });
            } else {
                m.invoke(bean, new Object[] { Boolean.FALSE });
            }
        }
        else if (argType.isAssignableFrom(Double.class) ||
                argType.isAssignableFrom(double.class)) {
            m.invoke(bean, new Object[] { new Double(value) });
        }
        else if (argType.isAssignableFrom(Float.class) ||
                argType.isAssignableFrom(float.class)) {
            m.invoke(bean, new Object[] { new Float(value) });
        }
        else if (argType.isAssignableFrom(Long.class) ||
                argType.isAssignableFrom(long.class)) {
            m.invoke(bean, new Object[] { new Long(value) });
        }
        else if (argType.isAssignableFrom(Integer.class) ||
                argType.isAssignableFrom(int.class)) {
            m.invoke(bean, new Object[] { new Integer(value) });
        }
        else if (argType.isAssignableFrom(Short.class) ||
                argType.isAssignableFrom(short.class)) {
            m.invoke(bean, new Object[] { new Short(value) });
        }
        else if (argType.isAssignableFrom(Byte.class) ||
                argType.isAssignableFrom(byte.class)) {
            m.invoke(bean, new Object[] { new Byte(value) });
        }
        else throw new IllegalArgumentException(
                "Can't cast argument for function:" + function);
        return bean;
    }

    /**
     * @param src source
     * @param tgt target
     * @return true success false failure
     */
    public static boolean copy(String src, String tgt) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            return copy(in, 
                new BufferedOutputStream(new FileOutputStream(tgt)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            close(in);
            return false;
        } 
    }

    /**
     * Copies and closes both streams.
     * 
     * @param in source
     * @param out target
     * @return true success false failure
     */
    public static boolean copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[2048];
            int n = 0;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close(in);
            close(out);
            return false;
        } 
    } 

    private static void close(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException e) {}
    }
}
