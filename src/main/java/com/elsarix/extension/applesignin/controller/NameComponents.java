/*
 * Holds the parts of a person's name and turns them into a JSONObject that contains only the parts
 * that are set.
 */
package com.elsarix.extension.applesignin.controller;

import org.json.JSONException;
import org.json.JSONObject;

public class NameComponents
{
    public String namePrefix;
    public String middleName;
    public String nameSuffix;
    public String nickName;
    public String givenName;
    public String familyName;

    /**
     * A name with no parts set yields an empty object, not null, and AppleIDCredential nests that
     * object under fullName.
     */
    public JSONObject toJSONObject()
            throws JSONException
    {
        JSONObject json = new JSONObject();
        if( namePrefix != null ) {
            json.put("namePrefix", namePrefix );
        }
        if( givenName != null ) {
            json.put("givenName", givenName );
        }
        if( middleName != null ) {
            json.put("middleName", middleName );
        }
        if( familyName != null ) {
            json.put("familyName", familyName );
        }
        if( nameSuffix != null ) {
            json.put("nameSuffix", nameSuffix );
        }
        if( nickName != null ) {
            json.put("nickName", nickName );
        }
        return json;
    }
}
