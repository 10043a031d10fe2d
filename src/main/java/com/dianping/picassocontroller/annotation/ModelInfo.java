/*
 * Fills a new instance of a model class from an Unarchived stream by matching each member's 16-bit
 * name hash to a public field. The constructor indexes the class's public fields once, skipping
 * PCSIgnored ones. transform then reads hash and value pairs until a non-positive hash, converts
 * each value to the field's declared type, and hands nested models and object arrays to
 * AnnotationUtil.decodePCSModel, which may in turn read further members from the same stream.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ModelInfo<T> {

    /**
     * Keys lie in 0..65535 because each is masked to 16 bits; values are the fields to assign.
     */
    private SparseArray<Field> fields = new SparseArray<>();
    private Class<T> clazz;

    public ModelInfo(Class<T> clazz) {
        Field[] allFields = clazz.getFields();
        for (Field field : allFields) {
            String name = field.getName();
            // Masking keeps only the low 16 bits, so negative String hashes land in range too: a
            // hashCode of -1 gives 65535, while a hashCode of 97 stays 97. The key must equal what
            // readMemberHash16 returns for a member, or that member is skipped.
            int hashcode = name.hashCode() & 0xffff;
            PCSIgnored ignored = field.getAnnotation(PCSIgnored.class);
            if (ignored == null) {
                PCSField pcsField = field.getAnnotation(PCSField.class);
                // A non-empty PCSField name replaces the Java field name as the key, so the
                // serialized name can differ from the field; an empty name keeps the field name.
                if (pcsField != null && !TextUtils.isEmpty(pcsField.name())) {
                    hashcode = pcsField.name().hashCode() & 0xffff;
                }
                fields.put(hashcode, field);
            }
        }
        this.clazz = clazz;
    }

    /**
     * Needs a public no-argument constructor. Any exception, including a type mismatch while
     * setting a field, is printed and stops reading, so the caller gets a partly filled object, or
     * null if construction failed. Fields whose members never appear keep their initial values.
     */
    public T transform(Unarchived unarchived) {
        T object = null;
        try {
            object = clazz.newInstance();
            for (; ; ) {
                int hash16 = unarchived.readMemberHash16();

                // A hash of zero or less ends this object's members, so the loop stops here rather
                // than at the end of the stream.
                if (hash16 <= 0) {
                    break;
                }

                Field field = fields.get(hash16);

                if (field == null) {
                    // An unmatched member must still be consumed, so the next read lands on the
                    // next member hash.
                    unarchived.skipAny();
                    continue;
                }

                Class fieldClass = field.getType();
                field.setAccessible(true);
                // Branches are tried in order: String, primitive and boxed scalars, known
                // primitive and boxed arrays, any other array, then everything else as a nested
                // model.
                if (fieldClass == String.class) {
                    field.set(object, unarchived.readString());
                } else if (fieldClass == boolean.class || fieldClass == Boolean.class) {
                    field.set(object, unarchived.readBoolean());
                } else if (fieldClass == int.class || fieldClass == Integer.class) {
                    // Numbers arrive as doubles and the cast truncates toward zero and saturates:
                    // 3.9 becomes 3, -3.9 becomes -3, 1e10 becomes Integer.MAX_VALUE. The long
                    // cast truncates the same way; the float cast rounds to the nearest float.
                    field.set(object, (int) unarchived.readDouble());
                } else if (fieldClass == long.class || fieldClass == Long.class) {
                    field.set(object, (long) unarchived.readDouble());
                } else if (fieldClass == float.class || fieldClass == Float.class) {
                    field.set(object, (float) unarchived.readDouble());
                } else if (fieldClass == double.class || fieldClass == Double.class) {
                    field.set(object, unarchived.readDouble());
                } else if (fieldClass == double[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    // A null or empty array leaves the field untouched, keeping its initial value
                    // instead of an empty array; every primitive and boxed array branch below
                    // follows the same rule.
                    if (temp != null && temp.length != 0) {
                        field.set(object, temp);
                    }
                } else if (fieldClass == Double[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        Double[] ret = new Double[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == boolean[].class) {
                    boolean[] temp = unarchived.readBoolArray();
                    if (temp != null && temp.length != 0) {
                        field.set(object, temp);
                    }
                } else if (fieldClass == Boolean[].class) {
                    boolean[] temp = unarchived.readBoolArray();
                    if (temp != null && temp.length != 0) {
                        Boolean[] ret = new Boolean[temp.length];
                        for (int i = 0; i < ret.length; i++) {
                            ret[i] = temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == String[].class) {
                    String[] temp = unarchived.readStringArray();
                    if (temp != null && temp.length != 0) {
                        field.set(object, temp);
                    }
                } else if (fieldClass == int[].class) {
                    // Integer arrays travel as double arrays, and each element is truncated like
                    // the scalar case, so [1.7, -2.2] becomes [1, -2].
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        int[] ret = new int[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = (int) temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == Integer[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        Integer[] ret = new Integer[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = (int) temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == float[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        float[] ret = new float[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = (float) temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == Float[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        Float[] ret = new Float[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = (float) temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == long[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        long[] ret = new long[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = (long) temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass == Long[].class) {
                    double[] temp = unarchived.readDoubleArray();
                    if (temp != null && temp.length != 0) {
                        Long[] ret = new Long[temp.length];
                        for (int i = 0; i < temp.length; i++) {
                            ret[i] = (long) temp[i];
                        }
                        field.set(object, ret);
                    }
                } else if (fieldClass.isArray()) {
                    fieldClass = fieldClass.getComponentType();
                    // The next byte picks the result: 'N' yields an empty array of the element
                    // type rather than null, 'A' is followed by a count read through
                    // readMemberHash16 and that many decoded elements, and any other byte sets the
                    // field to null.
                    byte b = unarchived.peek();
                    if (b == 'N') {
                        Object ret = Array.newInstance(fieldClass, 0);
                        field.set(object, ret);
                    } else if (b == 'A') {
                        int len = unarchived.readMemberHash16();
                        Object ret = Array.newInstance(fieldClass, len);
                        for (int i = 0; i < len; i++) {
                            Object tmp = AnnotationUtil.decodePCSModel(unarchived, fieldClass);
                            Array.set(ret, i, tmp);
                        }
                        field.set(object, ret);
                    } else {
                        field.set(object, null);
                    }
                } else {
                    // Any other type is decoded as a nested model from the same stream, so its
                    // members are read before this loop reads the next member hash.
                    field.set(object, AnnotationUtil.decodePCSModel(unarchived, fieldClass));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
