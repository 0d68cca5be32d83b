/*
 * Request body with no fields; Gson writes it as an empty object.
 */
package com.norvivo.taho.shipper.body;

public class OtpBody {
}
