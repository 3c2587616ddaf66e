package com.ibm.director.install.updater.utils;

/** The copyright notice of a class. */
public @interface Copyright
{
    String value();
}
