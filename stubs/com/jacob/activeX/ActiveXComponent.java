/*
 * Stand-in for com.jacob.activeX.ActiveXComponent of JACOB. Here it stands for the terminal vendor's
 * COM control (zkemkeeper, CLSID {00853A19-BD51-419B-9269-2DABE57EB61F}); the methods it answers are
 * emulated in com.jacob.com.Dispatch.call against smack.emulator.EmulatedTerminal.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;

public class ActiveXComponent extends Dispatch {

    public ActiveXComponent(String programId) {
        super(programId);
    }
}
