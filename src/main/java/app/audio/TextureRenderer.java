/*
 * Compiles and links a two-shader GLES 2 program, looks up its attribute and uniform locations,
 * and creates one external OES texture, all inside the constructor on whatever EGL context is
 * current. The vertex buffer interleaves position and texture coordinates for a four-vertex strip,
 * and callers send mvpMatrix and stMatrix through the stored handles. Any failing step throws a
 * RuntimeException, and checkGlError names the step.
 */
package app.audio;

import android.annotation.TargetApi;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 program that draws an external (SurfaceTexture) texture over the whole frame. It is built
 * on the current EGL context; VideoTranscoder uses its program, handles and matrices to draw each
 * decoded frame.
 */
@TargetApi(18)
public class TextureRenderer {
    /**
     * Positions are multiplied by uMVPMatrix and texture coordinates by uSTMatrix, so a caller can
     * apply a per-frame texture transform; only the xy of the result is passed on.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * An external texture can only be sampled through samplerExternalOES, which needs the
     * GL_OES_EGL_image_external extension declared at the top.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // Each vertex is x, y, z, u, v: a triangle strip covering the frame.
    private static final float[] TRIANGLE_VERTICES = {
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1.0f, -1.0f, 0, 1.f, 0.f,
            -1.0f, 1.0f, 0, 0.f, 1.f,
            1.0f, 1.0f, 0, 1.f, 1.f,
    };

    /**
     * The buffer is direct and in native byte order, so GL can read it from native memory. The
     * stride is 5 floats (20 bytes): position starts at float 0 and texture coordinates start at
     * float 3 (byte 12).
     */
    public final FloatBuffer triangleVertices;
    public final float[] mvpMatrix = new float[16];
    public final float[] stMatrix = new float[16];

    public int program;
    public int textureId;
    public int mvpMatrixHandle;
    public int stMatrixHandle;
    public int positionHandle;
    public int textureHandle;

    public TextureRenderer() {
        // 20 floats times 4 bytes gives 80 bytes.
        triangleVertices = ByteBuffer.allocateDirect(TRIANGLE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        triangleVertices.put(TRIANGLE_VERTICES);
        ((Buffer) triangleVertices).position(0);
        // With identity, stMatrix leaves texture coordinates unchanged until a caller overwrites
        // it.
        Matrix.setIdentityM(stMatrix, 0);

        // Both shaders are compiled before the program is created, and loadShader throws on a
        // compile error, so a bad shader stops construction here.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        // glCreateProgram returns 0 when it fails.
        if (program == 0) {
            throw new RuntimeException("failed creating program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            // The log is read before glDeleteProgram, because deleting the program discards its
            // info log.
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }

        // Locations can only be read after a successful link, and these names must match the
        // shader declarations.
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        checkGlError("glGetUniformLocation uMVPMatrix");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
        checkGlError("glGetUniformLocation uSTMatrix");

        int[] textures = new int[1];
        // The texture parameters below apply to whatever is bound to the external target, so
        // binding the new name must come first.
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        checkGlError("glBindTexture textureId");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures accept only CLAMP_TO_EDGE wrapping and have no mipmaps, so the min
        // filter here is a non-mipmap one.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
    }

    /**
     * Throws when the last GL call failed, naming the step in op.
     */
    public void checkGlError(String op) {
        // Each call reads and clears one GL error flag; the exception message holds op and the
        // numeric code.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    private int loadShader(int shaderType, String source) {
        // Returns the id of the compiled shader. On a compile failure it reads the info log,
        // deletes the shader, and throws with the type and the log.
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile status of 0 is GL_FALSE.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + shaderType + ": " + log);
        }
        return shader;
    }
}
