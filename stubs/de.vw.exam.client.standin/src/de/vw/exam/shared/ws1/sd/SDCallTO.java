// Stand-in for the sequence diagram's call (what a call step calls).
package de.vw.exam.shared.ws1.sd;

public class SDCallTO {
}
