/*
 * Declares one no-argument method that implementers must provide.
 */
package sc.com.househire.base

interface ISetNewBaoJianHao {
    fun setNewBaoJianHao()
}
