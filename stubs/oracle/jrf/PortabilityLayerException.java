/* Stand-in for Oracle JRF (oracle.jrf.PortabilityLayerException): the platform could not answer a question about the server. */
package oracle.jrf;

public class PortabilityLayerException extends Exception {

    private static final long serialVersionUID = 1L;

    public PortabilityLayerException(String message) {
        super(message);
    }
}
