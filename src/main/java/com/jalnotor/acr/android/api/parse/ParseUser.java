/*
 * Serializable record of a user's id, name, auth token and collections; listCollections stays null
 * unless assigned.
 */
package com.jalnotor.acr.android.api.parse;

import java.io.Serializable;
import java.util.List;

public class ParseUser implements Serializable {

    public String id;
    public String userName;
    public String authToken;

    public List<ParseCollection> listCollections;

}
