/*
 * Wraps a lambda as a KSP visitor, so accepting a class declaration with this visitor returns
 * whatever the lambda builds from it; only class declarations are handed to the lambda.
 */
package com.valrilix.featuretoggle.compiler.ksp

import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.visitor.KSEmptyVisitor

class ClassDeclarationAnnotationVisitor<R>(private val visitClassDeclarationBlock: (classDeclaration: KSClassDeclaration) -> R) : KSEmptyVisitor<Unit, R>() {

    override fun visitClassDeclaration(classDeclaration: KSClassDeclaration, data: Unit): R {
        return visitClassDeclarationBlock(classDeclaration)
    }

    override fun defaultHandler(node: KSNode, data: Unit): R {
        TODO("Not yet implemented")
    }
}
