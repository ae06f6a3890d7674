/*
 * Empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.vallatia.supernest.bean;

public class MessageCenterEventBean {
}
