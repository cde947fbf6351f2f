/*
 * Keeps process-wide static state through plain getters and setters: the kiosk-mode flag, the list
 * of wallet items, and the wallet bitmap with its file path.
 */
package com.garlerel.cyoc.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CommonData {

    /**
     * Starts as an empty list, but setWalletBills can replace it with any list, including null.
     */
    private static ArrayList<WalletItem> walletBills = new ArrayList<>();
    private static boolean kioskMode = false;
    private static String walletBitmapPath;
    private static Bitmap walletBitmap;

    public static boolean isKioskMode() {
        return kioskMode;
    }
    public static void setKioskMode(boolean kioskMode) {
        CommonData.kioskMode = kioskMode;
    }
    /**
     * Returns the same flag as isKioskMode.
     */
    public static boolean getKioskMode() {
        return kioskMode;
    }

    /**
     * Returns the shared list itself, so changes a caller makes are seen by every other caller.
     */
    public static ArrayList<WalletItem> getWalletBills()
    {
        return walletBills;
    }

    public static void setWalletBills(ArrayList<WalletItem> value)
    {
        walletBills = value;
    }

    public static String getWalletBitmapPath() {
        return walletBitmapPath;
    }

    public static void setWalletBitmapPath(String walletBitmapPath) {
        CommonData.walletBitmapPath = walletBitmapPath;
    }

    public static Bitmap getWalletBitmap() {
        return walletBitmap;
    }

    public static void setWalletBitmap(Bitmap walletBitmap) {
        CommonData.walletBitmap = walletBitmap;
    }
}
