package org.lanreren.core;

/**
 * Declares no fields or methods, so instances carry no state or behavior.
 */
public class DocumentViewHorz{

}
