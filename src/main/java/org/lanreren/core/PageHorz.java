package org.lanreren.core;

public class PageHorz {

}
