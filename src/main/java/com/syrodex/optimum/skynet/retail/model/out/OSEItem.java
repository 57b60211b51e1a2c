/*
 * Common state of a detected item on an image: a confidence, a box given by x, y, width and
 * height, and the index of the image it was found on. Items come either from a buffer or from
 * plain values checked for range. The buffer path uses the constructor marked with
 * ItemConstructor, which findAnnotatedConstructor locates so OSERealogramBase can build faces and
 * price tags reflectively. writeToParcel writes the shared fields in the same order that
 * subclasses repeat before their own fields.
 */
package com.syrodex.optimum.skynet.retail.model.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

public abstract class OSEItem implements Parcelable
{

    // Marks the constructor used to read an item from a buffer via reflection
    @Target(ElementType.CONSTRUCTOR)
    @Retention(RetentionPolicy.RUNTIME)
    @interface ItemConstructor
    {

    }


    /**
     * Searches only constructors declared by clazz itself, public or not, so each subclass built
     * this way needs its own annotated constructor. It returns the first annotated one found, or
     * null if there is none. ItemConstructor must keep RUNTIME retention for isAnnotationPresent
     * to see it.
     */
    static <T> Constructor<T> findAnnotatedConstructor(Class<T> clazz)
    {
        Constructor<?>[] constructors = clazz.getDeclaredConstructors();

        for (int i = 0; i < constructors.length; i++)
        {
            Constructor<?> constructor = constructors[i];

            if (constructor.isAnnotationPresent(ItemConstructor.class))
            {
                // Lets newInstance call the constructor whatever its access modifier.
                constructor.setAccessible(true);
                return (Constructor<T>) constructor;
            }
        }

        return null;
    }

    /**
     * Reads five floats in the order confidence, x, y, width, height, leaving the buffer just past
     * them for the subclass. The image index comes from the caller, not the buffer, and no range
     * check is applied.
     */
    OSEItem(ByteBuffer bb,
            int imageIndex)
    {
        this.confidence = bb.getFloat();
        this.x = bb.getFloat();
        this.y = bb.getFloat();
        this.width = bb.getFloat();
        this.height = bb.getFloat();
        this.imageIndex = imageIndex;
    }


    OSEItem(float confidence,
            float x,
            float y,
            float width,
            float height,
            int imageIndex)
    {
        // Each check is given the condition to reject, with its exception type and message: x < 0,
        // y < 0, width <= 0, height <= 0 and imageIndex < 0. So 0 is a valid x but not a valid
        // width, and confidence is not checked.
        Preconditions.checkArgument(x < 0.0f, IllegalArgumentException.class, "Argument [x] is less than 0.0");
        Preconditions.checkArgument(y < 0.0f, IllegalArgumentException.class, "Argument [y] is less than 0.0");
        Preconditions.checkArgument(width <= 0.0f, IllegalArgumentException.class, "Argument [width] is less or equals 0.0");
        Preconditions.checkArgument(height <= 0.0f, IllegalArgumentException.class, "Argument [height] is less or equals 0.0");
        Preconditions.checkArgument(imageIndex < 0, IllegalArgumentException.class, "Argument [imageIndex] is less than 0");

        this.confidence = confidence;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.imageIndex = imageIndex;
    }


    @Override
    public int describeContents()
    {
        // 0 because no file descriptors are written.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(this.confidence);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeInt(this.imageIndex);
    }


    public float getConfidence()
    {
        return this.confidence;
    }


    public float getHeight()
    {
        return this.height;
    }


    public int getImageIndex()
    {
        return this.imageIndex;
    }


    public float getWidth()
    {
        return this.width;
    }


    public float getX()
    {
        return this.x;
    }


    public float getY()
    {
        return this.y;
    }


    /**
     * The setters use the same conditions as the value constructor, so a width of 0 is refused
     * while an x of 0 is kept.
     */
    public void setHeight(float value)
    {
        Preconditions.checkArgument(value <= 0.0f, IllegalArgumentException.class, "Height is less or equals 0.0.");
        this.height = value;
    }


    public void setWidth(float value)
    {
        Preconditions.checkArgument(value <= 0.0f, IllegalArgumentException.class, "Width is less or equals 0.0.");
        this.width = value;
    }


    public void setX(float value)
    {
        Preconditions.checkArgument(value < 0.0f, IllegalArgumentException.class, "X coordinate is less than 0.0.");
        this.x = value;
    }


    public void setY(float value)
    {
        Preconditions.checkArgument(value < 0.0f, IllegalArgumentException.class, "Y coordinate is less than 0.0.");
        this.y = value;
    }




    protected float confidence;

    protected float x;

    protected float y;

    protected float width;

    protected float height;

    /**
     * Position of the image in the list it was read from; a realogram read from a buffer list
     * takes its list position as this index.
     */
    protected int imageIndex;
}
