/*
 * Empty generic marker interface; no member uses T.
 */
package jp.melvalia.rubthelamp.wuqi

interface BaseView<T>
