/*
 * Adapts a success action that takes no arguments into a Boolean callback by invoking it with
 * true; arity 0 matches invoke.
 */
package app.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReloadOnSuccessAction extends Lambda<Unit> implements Function0<Unit> {

    public final Function1<? super Boolean, Unit> callback;

    public ReloadOnSuccessAction(Function1<? super Boolean, Unit> callback) {
        super(0);
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        this.callback.invoke(true);
        return Unit.INSTANCE;
    }

}
