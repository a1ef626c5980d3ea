/*
 * Defines the custom C2D_MESSAGE permission name as a string constant.
 */
package net.lanrerio.Shoonya;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "net.example.Shoonya.permission.C2D_MESSAGE";
    }
}
