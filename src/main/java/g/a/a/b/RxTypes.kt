package g.a.a.b

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer

// RxJava 3's core types under the short names the code uses.

typealias g_2<T> = Observable<T>

typealias j_2<T> = ObservableSource<T>

typealias l_2<T> = Observer<T>
