/*
 * Reads the required ticket string from a JSON response and wraps it as a KeyValueResult keyed
 * "ticket"; a missing ticket throws JSONException.
 */
package com.ixravex.app1.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketParser extends Parser {

  public KeyValueResult parseTicket(String jsonString) throws JSONException {
    JSONObject json = null;
    json = new JSONObject(jsonString);
    return new KeyValueResult("ticket", json.getString("ticket"));
  }

  @Override
  public Object parse(String content) throws JSONException {
    return parseTicket(content);
  }
}
