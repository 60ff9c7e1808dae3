// Stand-in backend: an error answer (HTTP status and JSON body) thrown by the stand-in server's handlers.
package stubserver;

import com.google.gson.JsonElement;

final class Halt extends RuntimeException {
    final int status;
    final JsonElement body;

    Halt(int status, JsonElement body) {
        super(null, null, false, false);
        this.status = status;
        this.body = body;
    }

    Halt(int status, String error) {
        this(status, Store.obj("error", error));
    }
}
