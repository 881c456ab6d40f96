/*
 * Declares an empty public class with no declared members.
 */
package org.rennodex.costanti;

public class UrlManager {

}
