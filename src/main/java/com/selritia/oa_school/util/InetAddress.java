/*
 * Declares an empty serializable type with no fields or methods; apart from its simple name it is
 * unrelated to java.net.InetAddress.
 */
package com.selritia.oa_school.util;

import java.io.Serializable;

public class InetAddress implements Serializable {
}
