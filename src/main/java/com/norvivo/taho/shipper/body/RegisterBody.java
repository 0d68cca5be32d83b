/*
 * Request body with no fields; Gson writes it as {}.
 */
package com.norvivo.taho.shipper.body;

public class RegisterBody {
}
