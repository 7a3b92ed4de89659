/*
 * Reads each ElrenoError's message as a JSON array and looks only at its first object.
 * hasErrorOfType and getErrorOfType scan the list in order for the first error whose "errorType"
 * string equals String.valueOf of the given type. getFieldName returns that first object's "field"
 * value. A message that is not such an array, or that lacks the key, throws JSONException; the
 * exception is printed and the error counts as no match.
 */
package elreno.util;

import com.melrera.fan360.ErrorType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elreno.service.ElrenoError;

public class Fan360ErrorUtil
{
    public static boolean hasErrorOfType(ErrorType type, List<ElrenoError> errorList)
    {
        for (ElrenoError error : errorList)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(error.getMessage());
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String errorType = jsonObject.getString("errorType");

                // The comparison is between strings, so a match depends on the text form of the
                // ErrorType value.
                if (errorType.equals(String.valueOf(type)))
                {
                    return true;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Also reached at once for an empty list.
        return false;
    }

    public static ElrenoError getErrorOfType(ErrorType type, List<ElrenoError> errorList)
    {
        for (ElrenoError error : errorList)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(error.getMessage());
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String errorType = jsonObject.getString("errorType");

                if (errorType.equals(String.valueOf(type)))
                {
                    return error;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getFieldName(ElrenoError error)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(error.getMessage());
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return jsonObject.getString("field");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Null means the message could not be parsed or had no "field" key.
        return null;
    }
}
