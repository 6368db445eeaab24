// Stand-in for the outside WUP response extras (no registry serves it): this project only passes
// it through its callbacks, so it holds nothing.
package qrom.component.wup;

/** Response-side extras handed to the callbacks; empty. */
public class QRomWupRspExtraData {
}
