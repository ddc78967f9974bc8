/*
 * Has no fields; only the type of the instance carries meaning.
 */
package com.brarara.wcs.receiver.eventbus;

public class SubmitBackRefresh {
}
