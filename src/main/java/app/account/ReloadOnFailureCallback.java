/*
 * Adapts a failure callback that takes an error message into a Boolean callback: the message is
 * dropped and false is passed on.
 */
package app.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReloadOnFailureCallback extends Lambda<Unit> implements Function1<String, Unit> {

    public final Function1<? super Boolean, Unit> callback;

    public ReloadOnFailureCallback(Function1<? super Boolean, Unit> callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(String str) {
        this.callback.invoke(false);
        return Unit.INSTANCE;
    }
}
