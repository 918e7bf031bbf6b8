/*
 * Wraps the list of Customizable entries found under the JSON "Customizable" key and gives it
 * value behaviour. toString, equals and hashCode all look only at that list. Two styles are
 * therefore equal when their lists hold equal elements in the same order. Equal styles also get
 * equal hashes, because hashCode combines the element hashes in list order.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Style
{
    private static final boolean DEBUG_ON       = false;

    private static final String  TAG            = "Style";

    @JsonProperty("Customizable")
    private List<Customizable>   customizableList;

    public List<Customizable> getCustomizableList()
    {
        return customizableList;
    }

    public void setCustomizableList(List<Customizable> customizableList)
    {
        this.customizableList = customizableList;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append('[');

        // A null list prints as just "[]", with no field name.
        if (customizableList != null)
        {
            sb.append(" customizableList = " + customizableList);
        }

        sb.append(']');
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = true;

        if (this == obj)
        {
            isEqual = true;
        }
        else
        {
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals a plain Style.
            if ((obj == null) || (obj.getClass() != this.getClass()))
            {
                isEqual = false;
            }
            else
            {

                // The lists are compared, so a null list differs from an empty one.
                List<Customizable> other = ((Style) obj).customizableList;
                if (customizableList == null ? other != null : !customizableList.equals(other))
                {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // A null list hashes to 31. An empty list gives 1 * 31 = 31 as well.
        int hash = 31;

        if (customizableList != null)
        {
            hash = 1;
            // Each element's hashCode is called, so a null element in the list throws
            // NullPointerException here.
            for (Customizable customizable : customizableList)
            {
                hash = 31 * hash + customizable.hashCode();
            }
            // Example: one element whose hash is 7 gives 31 * 1 + 7 = 38, and this final step
            // makes it 38 * 31 = 1178.
            hash = 31 * hash;
        }
        return hash;
    }

}
