/*
 * Network display names, which handleLine indexes by the network code shifted right four bits.
 */
package shm.mobile.shMessengerPlatinum;

public interface Networks {
    String[] networkNames = new String[]{"Yahoo!", "MSN", "GTalk"};
}
