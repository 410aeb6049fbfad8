package unnamed;

/**
 * A device status: the result code of an operation and its error code.
 */
public final class LocationViewModelFactory {

    private final int resultCode;
    private final int errorCode;

    public LocationViewModelFactory(int resultCode, int errorCode) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
    }

    public int resultCode() {
        return resultCode;
    }

    public int errorCode() {
        return errorCode;
    }
}
